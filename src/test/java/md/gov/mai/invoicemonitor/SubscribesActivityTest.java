/*
 * Drives the subscription list screen under Robolectric. Subscriptions are added to local storage
 * through AnyPersistService, and in the first test they are also sent to the server with
 * SubscribeService.syncSubscribes before the activity is built. Each test finds the list container
 * through body, clicks a row's delete button and answers the latest dialog with confirm. It then
 * compares local storage, the server's VIN set and the rows left on screen. rowTexts flattens a
 * row into the texts of its TextViews, so a whole row can be compared as one string.
 */
package md.gov.mai.invoicemonitor;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import md.gov.mai.AppTestBase;
import md.gov.mai.R;
import md.gov.mai.invoicemonitor.widget.SubscribeWidget;
import md.gov.mai.service.AnyPersistService;
import md.gov.mai.service.SubscribeService;

import static md.gov.mai.invoicemonitor.SubscribeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SubscribesActivityTest extends AppTestBase {
	/**
	 * A second VIN, so the list starts with two rows and deleting one leaves a row to check.
	 */
	static final String VIN2 = "WDB2030461A000103";

	@Test
	public void deletesSubscriptionAfterConfirming() throws Exception {
		AnyPersistService.addItem(subscription(VIN));
		AnyPersistService.addItem(subscription(VIN2));
		// Synced first so that the server holds both VINs, which lets the test check that the
		// delete also removes the VIN on the server.
		SubscribeService.syncSubscribes(RuntimeEnvironment.getApplication());
		assertEquals(set(VIN, VIN2), serverVins());

		SubscribesActivity screen = Robolectric.buildActivity(SubscribesActivity.class).setup().get();
		LinearLayout rows = body(screen);
		assertEquals(2, rows.getChildCount());
		// A Button is a TextView, so the delete button's label joins the row text; every text is
		// followed by one space, giving "Mai", the VIN, the label and a trailing space.
		assertEquals("Mai " + VIN + " " + screen.getString(R.string.btn_delete) + " ", rowTexts(rows.getChildAt(0)));
		rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		// The delete happens only after the confirmation's positive button is clicked.
		confirm();

		assertEquals(list(VIN2), stored());
		assertEquals(set(VIN2), serverVins());
		assertEquals(1, rows.getChildCount());
		assertEquals("Mai " + VIN2 + " " + screen.getString(R.string.btn_delete) + " ", rowTexts(rows.getChildAt(0)));
	}

	@Test
	public void failedDeletePutsSubscriptionBack() {
		AnyPersistService.addItem(subscription(VIN));
		SubscribesActivity screen = Robolectric.buildActivity(SubscribesActivity.class).setup().get();
		// With the server stopped the delete call fails; the stored item must stay, the
		// no-connection message must be shown and the row must still be a SubscribeWidget.
		server.stop();
		body(screen).getChildAt(0).findViewById(R.id.btn_delete).performClick();
		confirm();

		assertEquals(list(VIN), stored());
		// The latest dialog is now the error message, not the confirmation answered just before.
		assertEquals(screen.getString(R.string.no_connection_message), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(body(screen).getChildAt(0) instanceof SubscribeWidget);
	}

	@Test
	public void emptyListOffersAddAndHelp() {
		SubscribesActivity screen = Robolectric.buildActivity(SubscribesActivity.class).setup().get();
		// The empty state sits inside the first child of the body; by index its children are the
		// text, the add button and the help button.
		LinearLayout empty = (LinearLayout) ((LinearLayout) body(screen).getChildAt(0)).getChildAt(0);
		assertEquals(screen.getString(R.string.subscr_empty_text), ((TextView) empty.getChildAt(0)).getText().toString());
		empty.getChildAt(1).performClick();
		assertStarted(screen, SubscribeWZProvider.class);
		empty.getChildAt(2).performClick();
		assertStarted(screen, VINCodeHelpActivity.class);
		// The add item of the options menu opens the same wizard provider as the empty-state add
		// button.
		shadowOf(screen).clickMenuItem(R.id.item_add);
		assertStarted(screen, SubscribeWZProvider.class);
	}

	private static LinearLayout body(SubscribesActivity screen) {
		return (LinearLayout) screen.findViewById(screen.BODY_CONTAINER);
	}

	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private static void assertStarted(SubscribesActivity screen, Class<?> activity) {
		// getNextStartedActivity consumes the recorded intent, so successive calls check the
		// launches in the order they happened.
		assertEquals(activity.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Depth-first walk: a TextView gives its text plus a space, a ViewGroup gives its children's
	 * texts in child order, and any other view gives an empty string.
	 */
	private static String rowTexts(android.view.View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder text = new StringBuilder();
		// The instanceof test sits in the loop condition, so a view that is not a group ends the
		// loop before any cast.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			text.append(rowTexts(((android.view.ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
