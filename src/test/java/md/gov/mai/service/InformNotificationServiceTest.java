package md.gov.mai.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import md.gov.mai.AppTestBase;
import md.gov.mai.R;
import md.gov.mai.invoicemonitor.NotificationListActivity;
import md.gov.mai.invoicemonitor.SubscribesActivity;
import md.gov.mai.transport.InformNotificationsListRequest;
import md.qsystems.android.fointeraction.domain.BaseTransportData;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Information messages: fetched when the app comes to the foreground, one shown at a time. */
public class InformNotificationServiceTest extends AppTestBase {

	@Test
	public void messageShownAcceptedNotShownAgain() throws Exception {
		// seen as msg-10 first, so that a later new msg-1 is the start of a seen id
		String sample = FileUtils.readFileToString(data, StandardCharsets.UTF_8);
		// Written back before launch, so the first fetch stores the message under the longer id.
		FileUtils.writeStringToFile(data, sample.replace("\"id\": \"msg-1\"", "\"id\": \"msg-10\""), StandardCharsets.UTF_8);
		ActivityController<NotificationListActivity> screen = launch();
		AlertDialog dialog = shownMessage("Service update");
		click(find(dialog.getWindow().getDecorView(), "Details"));
		Intent details = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, details.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:18777/info/msg-1"), details.getData());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(dialog.isShowing());

		// Coming back to the foreground fetches again. The accepted message must not be shown a
		// second time.
		screen.pause().stop().restart().resume();
		settle();
		// The same dialog object means no new dialog was created.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		FileUtils.writeStringToFile(data, sample, StandardCharsets.UTF_8);
		screen.pause().stop().restart().resume();
		settle();
		// A new dialog shows that a seen id is matched whole, not by its start, since msg-10
		// starts with msg-1.
		assertTrue(dialog != shownMessage("Service update"));
	}

	@Test
	public void dismissedKeptUpdatedOnlyOnWakeAndOffline() throws Exception {
		ActivityController<NotificationListActivity> screen = launch();
		// The negative button dismisses the message but keeps it for the next wake.
		click(shownMessage("Service update").getButton(AlertDialog.BUTTON_NEGATIVE));
		// another screen opened while the app is in the foreground shows nothing
		AlertDialog dismissed = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(screen.get()).clickMenuItem(R.id.item_subscriptions);
		// The second screen is built and stopped inside the app, with no return from the
		// background, so no fetch happens.
		Robolectric.buildActivity(SubscribesActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().pause().stop();
		assertSame(dismissed, ShadowDialog.getLatestDialog());
		// the kept message takes the server's new header
		String sample = FileUtils.readFileToString(data, StandardCharsets.UTF_8).replace("Service update", "Payments");
		FileUtils.writeStringToFile(data, sample, StandardCharsets.UTF_8);
		// Only a return from the background fetches, and the kept message takes the new header.
		screen.pause().stop().restart().resume();
		settle();
		click(shownMessage("Payments").getButton(AlertDialog.BUTTON_NEGATIVE));
		// a failed fetch still shows the stored message (called as onResume does, the retry provider cleared)
		FileUtils.writeStringToFile(data, "broken", StandardCharsets.UTF_8);
		screen.get().updateInformNotifications();
		click(shownMessage("Payments").getButton(AlertDialog.BUTTON_NEGATIVE));
		// offline: a toast, no message (the server back, so that a fetch would show it)
		FileUtils.writeStringToFile(data, sample, StandardCharsets.UTF_8);
		Context app = RuntimeEnvironment.getApplication();
		// No active network counts as offline. A toast is shown instead of fetching, even though
		// the server would answer.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Captured so the next check proves no dialog was added.
		dismissed = (AlertDialog) ShadowDialog.getLatestDialog();
		screen.pause().stop().restart().resume();
		settle();
		assertSame(dismissed, ShadowDialog.getLatestDialog());
		assertEquals("No network connection: information messages cannot be checked", ShadowToast.getTextOfLatestToast());
	}

	/** The message list is asked for in the device's language and country, when it has a country. */
	@Test
	public void messageListRequestCarriesDeviceLocale() {
		// The default locale is JVM-wide, so it is saved here and set back at the end.
		Locale device = Locale.getDefault();
		Locale.setDefault(new Locale("ro", "MD"));
		// With a country the tag is language-country joined by a hyphen. Without one the locale
		// field is left out entirely, giving an empty body.
		assertEquals("{\"locale\":\"ro-MD\"}", body(new InformNotificationsListRequest()));
		Locale.setDefault(new Locale("ro"));
		assertEquals("{}", body(new InformNotificationsListRequest()));
		Locale.setDefault(device);
	}

	/**
	 * Only the "Body" member of the envelope the transport prepares.
	 */
	private static String body(BaseTransportData request) {
		return FOTransportService.getInstance().prepareJsonElementRequest(request).getAsJsonObject().get("Body").toString();
	}

	/**
	 * Fails unless the latest dialog is showing with exactly this title.
	 */
	private static AlertDialog shownMessage(String header) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(header, shadowOf((AlertDialog) dialog).getTitle());
		return (AlertDialog) dialog;
	}
}
