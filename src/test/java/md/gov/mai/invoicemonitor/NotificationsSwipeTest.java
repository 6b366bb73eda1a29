/*
 * Tests the notice detail screen, NotificationsSwipe. Opening a notice from a list tap marks it
 * read and shows its fields and articles; deleting asks for confirmation; parts a notice lacks are
 * left out. Paying asks the server for an invoice id and then opens a browser intent for MPay.
 * syncedList re-dates the server's three sample notices to just after now and launches the list,
 * whose sync stores them; open builds the screen directly from a position extra. stored reads
 * storage back as code-and-read-flag strings.
 */
package md.gov.mai.invoicemonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import md.gov.mai.AppTestBase;
import md.gov.mai.R;
import md.gov.mai.invoicemonitor.model.NotificationSubscribe;
import md.gov.mai.model.NotificationData;
import md.gov.mai.service.AnyPersistService;
import md.gov.mai.service.ProviderService;
import md.gov.mai.service.SubscribeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notice detail and paying it by MPay. */
public class NotificationsSwipeTest extends AppTestBase {

	@Test
	public void tapOpensDetailMarkedReadThenDelete() throws Exception {
		NotificationListActivity list = syncedList();
		// Row 1 is the middle notice once the list is sorted newest first, and it is the only one
		// that becomes read.
		NotificationsSwipe swipe = tap(list, 1);
		assertEquals("[MAI-2014-000103 false, MAI-2014-000102 true, MAI-2014-000101 false]", stored());
		assertEquals("# MAI-2014-000102", swipe.documentCode.get());
		assertEquals("WVWZZZ1JZXW000101", swipe.vehicleVinCode.get());
		Date issued = AnyPersistService.getItemList(new NotificationData()).get(1).getNotificationDate();
		// The expected date is formatted with the device date format for the screen's context, the
		// same format the screen uses.
		assertEquals(android.text.format.DateFormat.getDateFormat(swipe).format(issued), swipe.notificationDate.get());
		String shown = texts(swipe.findViewById(R.id.swipe_view));
		assertTrue(shown, shown.contains("Location: Balti, str. Independentei 5 | ") && shown.contains("Red light at the crossing"));
		ViewGroup articles = (ViewGroup) swipe.findViewById(R.id.articleContainer);
		assertEquals(2, articles.getChildCount());
		// Row text is the row's texts joined with " | "; child 1 is the second article row.
		assertEquals("Art. 231 (2) | Driving without the registration certificate | Points | 0 | Amount | 100.00 MDL - 150.00 MDL | ", texts(articles.getChildAt(1)));

		shadowOf(swipe).clickMenuItem(R.id.item_delete);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("[MAI-2014-000103 false, MAI-2014-000101 false]", stored());
		assertTrue(swipe.isFinishing());
	}

	@Test
	public void payOpensMPayWithServersInvoiceId() throws Exception {
		syncedList();
		NotificationsSwipe swipe = open(0);
		// the invoice is asked for on a thread of its own, the progress shown meanwhile
		installSystemPackage(swipe);
		swipe.findViewById(R.id.vaButtonRootFooter).performClick();
		// Idling the main looper lets the pay confirmation dialog appear.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Exactly one task runs, so the progress dialog shows while the invoice request is still
		// in flight; settle then lets that request finish.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		settle();
		Intent browser = shadowOf(swipe).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The invoice id comes from the server's answer, and the language is English by default.
		assertEquals("http://127.0.0.1:18777/mpay/Pay?invoiceID=INV-000103&lang=en", browser.getDataString());

		// a document the server does not know gives the error dialog, and no browser
		edit("MAI-2014-000103", "MAI-2014-999999");
		assertNull(pay(swipe, AlertDialog.BUTTON_POSITIVE));
		assertEquals("Document not found: MAI-2014-000103", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void detailLeavesOutWhatTheNoticeLacksAndMenu() throws Exception {
		// Removing this text from the data file leaves a notice without a violation date: 000103
		// still shows the container, while 000101 later hides it.
		edit("\"ViolationDate\": \"2014-09-01T08:42:10\",", "");
		NotificationsSwipe swipe = tap(syncedList(), 0);
		assertEquals("# MAI-2014-000103", swipe.documentCode.get());
		assertEquals(View.GONE, swipe.findViewById(R.id.additionalContainer).getVisibility());
		assertEquals(View.VISIBLE, swipe.findViewById(R.id.violationDateContainer).getVisibility());
		int[] items = {R.id.item_about, R.id.item_add, R.id.item_subscriptions};
		Class<?>[] screens = {AboutActivity.class, SubscribeWZProvider.class, SubscribesActivity.class};
		for (int i = 0; i < items.length; i++) {
			shadowOf(swipe).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(swipe).getNextStartedActivity().getComponent().getClassName());
		}

		ArrayList<NotificationData> kept = AnyPersistService.getItemList(new NotificationData());
		// Only 000101 is kept, so position 0 opens it.
		kept.removeIf(n -> !n.getDocumentCode().endsWith("101"));
		AnyPersistService.saveCollection(kept);
		swipe = open(0);
		assertEquals(View.GONE, swipe.findViewById(R.id.violationDateContainer).getVisibility());
		assertEquals(View.VISIBLE, swipe.findViewById(R.id.additionalContainer).getVisibility());
		shadowOf(swipe).clickMenuItem(R.id.item_delete);
		// Cancelling keeps both the notice and the screen.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("[MAI-2014-000101 false]", stored());
		assertFalse(swipe.isFinishing());
		shadowOf(swipe).clickMenuItem(R.id.item_delete);
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(AnyPersistService.hasItems(new NotificationData()));
		assertTrue(swipe.isFinishing());
	}

	@Test
	public void payCancelLanguageAndNoConnection() throws Exception {
		syncedList();
		NotificationsSwipe swipe = open(0);
		assertNull(pay(swipe, AlertDialog.BUTTON_NEGATIVE));
		// MPay gets the system language when it has it, else English
		RuntimeEnvironment.setQualifiers("ru");
		assertTrue(pay(swipe, AlertDialog.BUTTON_POSITIVE).getDataString().endsWith("INV-000103&lang=ru"));
		RuntimeEnvironment.setQualifiers("de");
		assertTrue(pay(swipe, AlertDialog.BUTTON_POSITIVE).getDataString().endsWith("INV-000103&lang=en"));
		// With the server stopped, the invoice request fails and the no-connection message is
		// shown instead of a browser.
		server.stop();
		assertNull(pay(swipe, AlertDialog.BUTTON_POSITIVE));
		assertEquals(swipe.getString(R.string.no_connection_message), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/** Taps the footer, answers; gives the browser intent, if any. */
	private static Intent pay(NotificationsSwipe swipe, int answer) {
		installSystemPackage(swipe);
		swipe.findViewById(R.id.vaButtonRootFooter).performClick();
		click(answer);
		// This is null when no browser was started, for example after a cancel or an error.
		return shadowOf(swipe).getNextStartedActivity();
	}

	/** Pay reads the language of the system package: a device has it, Robolectric none. */
	private static void installSystemPackage(NotificationsSwipe swipe) {
		PackageInfo system = new PackageInfo();
		system.packageName = "android";
		shadowOf(swipe.getPackageManager()).installPackage(system);
		// Robolectric's package manager also needs resources for the package, so the system
		// resources are registered under its name.
		ShadowPackageManager.resources.put("android", Resources.getSystem());
	}

	/** Subscribes the sample VINs; the server issues its notices after now; the list's sync fetches them. */
	private NotificationListActivity syncedList() throws Exception {
		for (String vin : new String[] {"WVWZZZ1JZXW000101", "WDB2030461A000103"}) {
			NotificationSubscribe subscribe = new NotificationSubscribe();
			subscribe.setOwnerKey(vin);
			subscribe.setProvider(ProviderService.getProviders().get(0));
			AnyPersistService.addItem(subscribe);
		}
		SubscribeService.syncSubscribes(RuntimeEnvironment.getApplication());
		// Each sample date is replaced by now plus one more minute (+1, +2, +3), so all three
		// notices fall after now and keep their relative order.
		long date = System.currentTimeMillis();
		for (String issued : new String[] {"2014-09-02T10:15:00", "2014-09-05T16:40:00", "2014-09-07T09:00:00"}) {
			edit(issued, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(date += 60000)));
		}
		return launch().get();
	}

	private static NotificationsSwipe tap(NotificationListActivity list, int row) {
		ListView rows = (ListView) list.findViewById(R.id.listViewNotificationData);
		// The position and item id are passed as the ListView would pass them for a real tap, so
		// the click listener opens the matching notice.
		rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
		return Robolectric.buildActivity(NotificationsSwipe.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private void edit(String from, String to) throws Exception {
		// String.replace changes every occurrence in the file, not just the first.
		FileUtils.writeStringToFile(data, FileUtils.readFileToString(data, StandardCharsets.UTF_8).replace(from, to), StandardCharsets.UTF_8);
	}

	private static String stored() {
		List<String> codes = new ArrayList<>();
		for (NotificationData n : AnyPersistService.getItemList(new NotificationData())) {
			codes.add(n.getDocumentCode() + " " + n.isRead());
		}
		return codes.toString();
	}

	private static NotificationsSwipe open(int position) {
		// The position indexes the stored notices as the screen orders them, without going through
		// the list.
		return Robolectric.buildActivity(NotificationsSwipe.class, new Intent().putExtra(NotificationsSwipe.POSITION_EXTRA, position)).setup().get();
	}

	private static void click(int button) {
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
	}
}
