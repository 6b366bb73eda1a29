/*
 * Checks language choice and call support on the launcher screen, each test starting from the
 * fresh app state that AppTestBase sets up. The language test opens the language dialog from the
 * menu, switches to Romanian and checks the visible texts and header. It then relaunches the
 * screen to show that the stored choice wins over the device locale, and switches back to English.
 * The call test shows the support dialog twice: with a ready SIM, where confirming starts a call
 * to the support number, and with no SIM, where the dialog only informs and starts nothing.
 */
package md.gov.mai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import md.gov.mai.invoicemonitor.NotificationListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Language change and call support on the launcher screen. */
public class RootActivityTest extends AppTestBase {

	/**
	 * Puts the default locale back to US after each test, so the English texts other tests expect
	 * do not depend on test order.
	 */
	@After
	public void restoreLocale() {
		Locale.setDefault(Locale.US);
	}

	@Test
	public void changeLanguageToRomanianAndBack() {
		ActivityController<NotificationListActivity> screen = launch();
		View dialog = openLanguages(screen.get());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.checkIconEN).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.checkIconRO).getVisibility());
		assertEquals("Română", ((TextView) dialog.findViewById(R.id.textViewRO)).getText().toString());
		assertEquals("Русский", ((TextView) dialog.findViewById(R.id.textViewRU)).getText().toString());
		// Clicks the row that holds the label rather than the label itself.
		click((View) dialog.findViewById(R.id.textViewRO).getParent());
		assertNotNull(find(screen.get().getWindow().getDecorView(), "Apelează suportul"));
		assertEquals("Nu aveți abonamente", screen.get().headerTitle.get());
		dialog = openLanguages(screen.get());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.checkIconRO).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.checkIconEN).getVisibility());

		// a new launch: the stored choice, not the device language
		screen.pause().stop().destroy();
		// With the device locale set to English, Romanian text after the relaunch can only come
		// from the stored choice.
		Locale.setDefault(Locale.US);
		screen = launch();
		assertNotNull(find(screen.get().getWindow().getDecorView(), "Apelează suportul"));
		click((View) openLanguages(screen.get()).findViewById(R.id.textViewEN).getParent());
		assertNotNull(find(screen.get().getWindow().getDecorView(), "Call support"));
		assertEquals("No subscriptions", screen.get().headerTitle.get());
	}

	@Test
	public void callSupportWithAndWithoutSim() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// The telephony feature and a ready SIM together make the dialog offer a real call.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		NotificationListActivity list = launch().get();
		shadowOf(list).clickMenuItem(R.id.call_support);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Call support: +37322000000", shadowOf(dialog).getTitle());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:+37322000000"), call.getData());

		// This time the on-screen Call support view is clicked instead of the menu item, so both
		// ways in are covered.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		click(find(list.getWindow().getDecorView(), "Call support"));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Calls are not available", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("+37322000000"));
		// With no SIM the dialog has a single button, so it can only be closed.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/**
	 * Returns the decor view of the latest dialog, so findViewById reaches the language rows and
	 * check icons inside it.
	 */
	private static View openLanguages(NotificationListActivity list) {
		shadowOf(list).clickMenuItem(R.id.change_lang);
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
	}

}
