/*
 * Checks how the app reacts to GCM push messages and connectivity broadcasts, using Robolectric
 * and the server's notice data file. Each test subscribes the shared VIN. It then either leaves
 * the list closed (closedList) or keeps it open (launch), has the server issue a notice with
 * issue, and delivers a push through push. The outcome is read from three places: the persisted
 * NotificationData items, the open list's adapter, and the notifications the NotificationManager
 * shadow recorded under id 1 or under the tagged id 999.
 */
package md.gov.mai.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import md.gov.mai.AppTestBase;
import md.gov.mai.R;
import md.gov.mai.invoicemonitor.NotificationListActivity;
import md.gov.mai.model.NotificationData;
import md.gov.mai.service.AnyPersistService;

import static md.gov.mai.invoicemonitor.NotificationListActivityTest.VIN;
import static md.gov.mai.invoicemonitor.NotificationListActivityTest.issue;
import static md.gov.mai.invoicemonitor.NotificationListActivityTest.subscribe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GcmTest extends AppTestBase {

	@Test
	public void pushWithListClosedSyncsAndPostsNotificationOpeningList() throws Exception {
		subscribe(VIN);
		closedList();
		issue(data, 0, 1);
		push("new notice");
		assertEquals(1, AnyPersistService.getItemList(new NotificationData()).size());
		// Id 1 is where the ordinary new-notice notification is expected; the info notification is
		// looked up by its tag and id 999 instead.
		Notification posted = shadowOf(notifications()).getNotification(1);
		assertEquals(app().getString(R.string.new_violation_msg), shadowOf(posted).getContentText().toString());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(NotificationListActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void infoPushPostsInfoNotificationWithoutSync() throws Exception {
		subscribe(VIN);
		closedList();
		issue(data, 0, 1);
		push("_INFO_");
		Notification info = shadowOf(notifications()).getNotification("INFO_NOTIFICATION", 999);
		assertEquals(app().getString(R.string.info_notif_text), shadowOf(info).getContentText().toString());
		// The info push must post no ordinary notification and store nothing, which shows that no
		// sync ran for it.
		assertNull(shadowOf(notifications()).getNotification(1));
		assertEquals(0, AnyPersistService.getItemList(new NotificationData()).size());
	}

	@Test
	public void pushWithListOpenRefreshesIt() throws Exception {
		subscribe(VIN);
		NotificationListActivity list = launch().get();
		issue(data, 0, 1);
		push("new notice");
		assertEquals(1, ((ListView) list.findViewById(R.id.listViewNotificationData)).getAdapter().getCount());
		// With the list in the foreground, the push refreshes its adapter and posts nothing to the
		// drawer.
		assertNull(shadowOf(notifications()).getNotification(1));
	}

	@Test
	public void connectivityChangeRefreshesOpenList() throws Exception {
		subscribe(VIN);
		NotificationListActivity list = launch().get();
		issue(data, 0, 1);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(1, ((ListView) list.findViewById(R.id.listViewNotificationData)).getAdapter().getCount());
	}

	/** A paused list counts as closed and ignores connectivity; a notification in the drawer is not posted again; none without subscriptions, nor for a bare wake-up. */
	@Test
	public void pushAndConnectivityRules() throws Exception {
		subscribe(VIN);
		// The activity is paused but never destroyed, so pushes must treat it as closed, and the
		// connectivity broadcast below must leave storage alone.
		Robolectric.buildActivity(NotificationListActivity.class).setup().pause();
		settle();
		push("first");
		assertNotNull(shadowOf(notifications()).getNotification(1));
		// cancelAll only empties the shadow's record, and the app still counts its first
		// notification as shown, so the second push posts nothing.
		notifications().cancelAll();
		issue(data, 0, 1);
		push("second");
		assertNull(shadowOf(notifications()).getNotification(1));
		issue(data, 1, 2);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		// The second push stored notice 0, while notice 1 was issued later and only the
		// connectivity broadcast followed it, so the count stays at one.
		assertEquals(1, AnyPersistService.getItemList(new NotificationData()).size());
		AnyPersistService.deleteCollection(new md.gov.mai.invoicemonitor.model.NotificationSubscribe());
		// With the drawer marked empty, only the deleted subscriptions can explain why the third
		// push posts nothing.
		NotificationListActivity.setIsEmptyNotificationDrawer(true);
		push("third");
		assertNull(shadowOf(notifications()).getNotification(1));
		// a bare wake-up, without extras, is let go
		Robolectric.buildService(GcmIntentService.class).create().get().onHandleIntent(new Intent());
		assertNull(shadowOf(notifications()).getNotification(1));
	}

	/** The user opened the list (which empties the drawer) and left it. */
	private static void closedList() {
		// Running the lifecycle through destroy leaves no live list, so the next push is handled
		// as if the app were in the background.
		Robolectric.buildActivity(NotificationListActivity.class).setup().pause().stop().destroy();
		settle();
	}

	/** Delivers a GCM message as Play services would: the manifest's receiver, then the service it starts. */
	private static void push(String message) {
		// The broadcast reaches the manifest's receiver, which starts the service. That start is
		// only recorded, so the service is built from the recorded intent and onHandleIntent is
		// called by hand. Each settle lets queued main-thread and background work finish before
		// the next step.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", message));
		settle();
		Intent started = shadowOf(app()).getNextStartedService();
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		settle();
	}

	private static NotificationManager notifications() {
		return app().getSystemService(NotificationManager.class);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
