package md.gov.mai;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import foserver.FoServer;
import md.gov.mai.invoicemonitor.NotificationListActivity;

/**
 * Every app test starts from a fresh process state: the static singletons the app keeps are reset,
 * MainApp sets the services up again, and the FO server stand-in runs on its own copy of the
 * sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected FoServer server;
	protected File data;

	@Before
	public void startApp() throws Exception {
		// Each test gets its own copy, so the server's writes never reach the sample file or the
		// next test.
		data = File.createTempFile("fo-data", ".json");
		FileUtils.copyFile(new File("stubs/foserver/sample-data.json"), data);
		server = FoServer.start(FoServer.DEFAULT_PORT, data);
		// These statics are cleared before onCreate, so MainApp builds new instances instead of
		// reusing the previous test's instances and their state.
		reset("md.qsystems.android.fointeraction.services.transport.fo.FOTransportService", "instance", null);
		reset("md.qsystems.racommon.utils.RegistryUtil", "instance", null);
		reset("md.qsystems.android.fointeraction.services.CacheService", "instance", null);
		reset("md.qsystems.racommon.utils.CommonSettings", "instance", null);
		reset("md.qsystems.android.cacheservice.service.CacheServiceImpl", "instance", null);
		// These fields get their start values rather than null: true for the flag and 0 for the
		// count.
		reset("md.gov.mai.service.NotificationsSyncModule", "isFree", true);
		reset("md.gov.mai.main.MainApp", "launcherClass", null);
		reset("md.gov.mai.RootActivity", "runningActivities", 0);
		// LocalBroadcastManager keeps a static instance bound to the first application context;
		// clearing it gives this test its own.
		reset("android.support.v4.content.LocalBroadcastManager", "mInstance", null);
		Application app = RuntimeEnvironment.getApplication();
		// Called again after the resets, so the services are set up from the cleared statics.
		app.onCreate();
	}

	@After
	public void stopServer() {
		// Lets background work end before the server stops, so it cannot hit a stopped server or
		// spill into the next test.
		settle();
		server.stop();
		data.delete();
	}

	protected static void reset(String className, String field, Object value) throws Exception {
		// getDeclaredField sees only fields declared in that exact class; a renamed field fails
		// setup with NoSuchFieldException.
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		// The null target means the field must be static.
		f.set(null, value);
	}

	/** The launcher screen, started as the home screen starts it, its sync done. */
	protected static ActivityController<NotificationListActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<NotificationListActivity> screen = Robolectric.buildActivity(NotificationListActivity.class, intent).setup();
		settle();
		return screen;
	}

	/** Clicks the view and runs what the click posted and started. */
	protected static void click(View view) {
		view.performClick();
		settle();
	}

	/** Runs what was posted to the UI thread until no other thread runs the app's code (syncs and payments run on threads of their own). */
	protected static void settle() {
		ShadowLooper.idleMainLooper();
		// At most 1000 rounds of 10 ms, about 10 seconds; after that it stops waiting without
		// failing.
		for (int i = 0; i < 1000 && appThreadRuns(); i++) {
			LockSupport.parkNanos(10000000);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	/** A thread the app started and that has not ended (unnamed, or still starting), or one running the app's code. */
	private static boolean appThreadRuns() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// A thread started without a name is named "Thread-" plus a number by Java.
			boolean app = thread.getKey().getName().startsWith("Thread-");
			for (StackTraceElement frame : thread.getValue()) {
				// Any frame from an md. package counts, so a thread that is only passing through
				// app code also holds the wait.
				app |= frame.getClassName().startsWith("md.");
			}
			if (app && thread.getKey() != Thread.currentThread()) {
				return true;
			}
		}
		return false;
	}

	/** The shown text view with that text, or null. */
	protected static View find(View view, String text) {
		// A hidden view, and everything under it, is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match exactly.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The shown texts under a view, each followed by " | ". */
	protected static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE || view instanceof TextView) {
			// For example, two shown texts "A" and "B" give "A | B | ".
			return view.getVisibility() != View.VISIBLE ? "" : ((TextView) view).getText() + " | ";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
