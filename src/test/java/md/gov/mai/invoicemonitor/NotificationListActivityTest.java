/*
 * Tests the notification list screen: the order and styling of stored notices, the empty-state
 * hints, the header status messages, and how a menu refresh syncs notices into storage. Helpers
 * set state directly. subscribe stores a subscription and syncs it with the server, issue re-dates
 * one notice in the data file so the server hands it out as new, and store saves notices as if
 * they had been fetched before. subscribe, issue and VIN are public static so GcmTest can reuse
 * them.
 */
package md.gov.mai.invoicemonitor;

import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import md.gov.mai.AppTestBase;
import md.gov.mai.R;
import md.gov.mai.invoicemonitor.model.NotificationSubscribe;
import md.gov.mai.model.NotificationData;
import md.gov.mai.service.AnyPersistService;
import md.gov.mai.service.NotificationsSyncModule;
import md.gov.mai.service.ProviderService;
import md.gov.mai.service.SubscribeService;
import md.qsystems.android.fointeraction.domain.stub.Provider;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationListActivityTest extends AppTestBase {
	public static final String VIN = "WVWZZZ1JZXW000101";

	@Test
	public void listShowsStoredNoticesNewestFirstUnreadBold() throws Exception {
		subscribe(VIN);
		// The notices are saved out of order, so the list must sort them itself by date, newest
		// first.
		store(stored("A-1", "2014-09-02", true), stored("A-3", "2014-09-07", false), stored("A-2", "2014-09-05", true));
		ListView rows = (ListView) launch().get().findViewById(R.id.listViewNotificationData);
		assertEquals(3, rows.getChildCount());
		assertRow(rows.getChildAt(0), "#A-3", "07.09.2014", false);
		assertRow(rows.getChildAt(1), "#A-2", "05.09.2014", true);
		assertRow(rows.getChildAt(2), "#A-1", "02.09.2014", true);
		// The stored location carries a locality prefix that the row leaves out, showing only the
		// place name.
		assertEquals("Chisinau", text(rows.getChildAt(0), R.id.textView_location));
	}

	@Test
	public void emptyListHintsAndTheirButtons() throws Exception {
		NotificationListActivity list = launch().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.mainContainerNoSubscriptions).getVisibility());
		// Child 1 of each hint container is its button; see hintButton.
		hintButton(list, R.id.mainContainerNoSubscriptions).performClick(); // add a VIN
		assertEquals(SubscribeWZProvider.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		subscribe(VIN);
		// The refresh makes the list re-read its subscriptions, which switches it from the
		// no-subscriptions hint to the no-notifications hint.
		refresh(list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.mainContainerNoNotifications).getVisibility());
		hintButton(list, R.id.mainContainerNoNotifications).performClick(); // manage subscriptions
		assertEquals(SubscribesActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshFromMenuFetchesNewNotices() throws Exception {
		subscribe(VIN);
		NotificationListActivity list = launch().get();
		issue(data, 0, 1);
		// the sync runs on a thread of its own, the header showing progress meanwhile
		shadowOf(list).clickMenuItem(R.id.item_refresh);
		// This is checked before settle, while the sync thread has not finished yet.
		assertEquals(View.VISIBLE, list.findViewById(R.id.containerProgress).getVisibility());
		settle();
		ListView rows = (ListView) list.findViewById(R.id.listViewNotificationData);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("MAI-2014-000101", ((NotificationData) rows.getItemAtPosition(0)).getDocumentCode());
		// The expected text uses the today label with an empty time part, and only this prefix is
		// compared, so the header's remaining text is left unchecked.
		String today = list.getString(R.string.human_readable_datetime_format, list.getString(R.string.today), "");
		assertTrue(header(list), header(list).startsWith(list.getString(R.string.statusbar_last_update_msg, today)));
	}

	@Test
	public void headerShowsOfflineNoSubscriptionsNoService() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the list report offline at launch; the saved NetworkInfo is
		// put back before the next refresh.
		shadowOf(cm).setActiveNetworkInfo(null);
		NotificationListActivity list = launch().get();
		assertEquals(list.getString(R.string.statusbar_no_network_msg), header(list));
		shadowOf(cm).setActiveNetworkInfo(online);
		refresh(list);
		assertEquals(list.getString(R.string.statusbar_no_subs_msg), header(list));
		subscribe(VIN);
		// Data the server cannot read as JSON makes the sync fail, which the header reports as no
		// service.
		FileUtils.writeStringToFile(data, "out of order", StandardCharsets.UTF_8);
		refresh(list);
		assertEquals(list.getString(R.string.statusbar_no_service_msg), header(list));
	}

	/** Merge by document code (a resent notice replaces the stored one, unread again), and the watermark. */
	@Test
	public void syncMergesByDocumentCodeAndMovesWatermark() throws Exception {
		subscribe(VIN);
		store(stored("MAI-2014-000101", "2014-09-02", true));
		NotificationListActivity list = launch().get();
		// Notice 1 is dated 2 minutes ahead and notice 0 1 minute ahead, so notice 1's date must
		// become the watermark after the refresh.
		long second = issue(data, 1, 2);
		issue(data, 0, 1);
		refresh(list);
		ArrayList<NotificationData> kept = AnyPersistService.getItemList(new NotificationData());
		assertEquals(2, kept.size());
		// indexOf finds the resent notice even though its location and read flag differ from this
		// probe, so NotificationData equality does not depend on those fields.
		NotificationData resent = kept.get(kept.indexOf(stored("MAI-2014-000101", "2014-09-02", true)));
		assertEquals("Chisinau, bd. Stefan cel Mare 134", resent.getLocation());
		assertFalse(resent.isRead());
		assertEquals(second, NotificationsSyncModule.getLastNotificationDate().getTime());
		// without a watermark the newest stored notice (000102) is the start: only 000101, resent later, comes
		for (NotificationData n : kept) {
			n.setRead(true);
		}
		AnyPersistService.saveCollection(kept);
		// Clearing the watermark makes the next sync start from the newest stored notice date
		// instead.
		NotificationsSyncModule.setLastNotificationDate(null);
		// Notice 0 is re-dated 3 minutes ahead, past notice 1's 2 minutes, so it is the only one
		// later than the newest stored date.
		long third = issue(data, 0, 3);
		refresh(list);
		kept = AnyPersistService.getItemList(new NotificationData());
		assertEquals(2, kept.size());
		for (NotificationData n : kept) {
			// The message is the document code. A notice stays read only if its code ends in 102,
			// because the resent 000101 is unread again.
			assertEquals(n.getDocumentCode(), n.getDocumentCode().endsWith("102"), n.isRead());
		}
		assertEquals(third, NotificationsSyncModule.getLastNotificationDate().getTime());
	}

	/** A sync asked for while one runs returns at once, and leaves the guard to the running one. */
	@Test
	public void syncWhileOneRunsReturnsAtOnce() throws Exception {
		subscribe(VIN);
		issue(data, 0, 1);
		// reset sets the static isFree field to false, so a sync appears to be running. Because
		// the second call also stores nothing, the first call did not set the guard back.
		reset("md.gov.mai.service.NotificationsSyncModule", "isFree", false);
		NotificationsSyncModule.sync(RuntimeEnvironment.getApplication());
		NotificationsSyncModule.sync(RuntimeEnvironment.getApplication());
		assertFalse(AnyPersistService.hasItems(new NotificationData()));
	}

	private static void refresh(NotificationListActivity list) {
		shadowOf(list).clickMenuItem(R.id.item_refresh);
		// settle lets the sync started from the menu finish and update the list before the caller
		// asserts.
		settle();
	}

	public static void subscribe(String vin) throws Exception {
		NotificationSubscribe subscribe = new NotificationSubscribe();
		subscribe.setOwnerKey(vin);
		subscribe.setProvider((Provider) ProviderService.getProviders().get(0));
		AnyPersistService.addItem(subscribe);
		// Syncing sends the stored subscription to the server, which then returns this VIN's
		// notices.
		SubscribeService.syncSubscribes(RuntimeEnvironment.getApplication());
	}

	/** The server issues its sample notice index, dated minutes after now; gives that date. */
	public static long issue(java.io.File data, int index, int minutes) throws Exception {
		JsonObject root = JsonParser.parseString(FileUtils.readFileToString(data, StandardCharsets.UTF_8)).getAsJsonObject();
		// The current time is cut to whole seconds to match the format's precision, so the
		// returned value equals what the app parses back. For example, 1,234,567 ms with 2 minutes
		// gives 1,234,000 + 120,000 = 1,354,000.
		long date = System.currentTimeMillis() / 1000 * 1000 + minutes * 60000L;
		root.getAsJsonArray("notices").get(index).getAsJsonObject().addProperty("NotificationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(date)));
		FileUtils.writeStringToFile(data, root.toString(), StandardCharsets.UTF_8);
		return date;
	}

	private static NotificationData stored(String code, String date, boolean read) throws Exception {
		// The notice is parsed with the transport's Gson, so fields map as they do for server
		// JSON; it has no articles.
		NotificationData n = FOTransportService.gson.fromJson("{\"DocumentCode\":\"" + code + "\",\"VehicleVinCode\":\"" + VIN
				+ "\",\"Location\":\"Localitate: Chisinau\",\"Articles\":[]}", NotificationData.class);
		// The date is parsed as local midnight, since only the day shows in the row.
		n.setNotificationDate(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		n.setRead(read);
		return n;
	}

	private static void store(NotificationData... notices) {
		AnyPersistService.saveCollection(new ArrayList<>(Arrays.asList(notices)));
	}

	private static void assertRow(View row, String code, String date, boolean read) {
		assertEquals(code, text(row, R.id.textView_documentCode));
		assertEquals(date, text(row, R.id.textView_notification_date));
		assertEquals("VIN:" + VIN, text(row, R.id.textView_vin));
		Typeface face = ((TextView) row.findViewById(R.id.textView_documentCode)).getTypeface();
		// A null typeface counts as not bold.
		assertEquals(!read, face != null && face.getStyle() == Typeface.BOLD);
		assertEquals(read ? View.GONE : View.VISIBLE, row.findViewById(R.id.imageViewIcon).getVisibility());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String header(NotificationListActivity list) {
		// The header text is the first child of its container.
		return ((TextView) ((ViewGroup) list.findViewById(R.id.containerHeaderTitle)).getChildAt(0)).getText().toString();
	}

	private static View hintButton(NotificationListActivity list, int hint) {
		return ((ViewGroup) list.findViewById(hint)).getChildAt(1);
	}
}
