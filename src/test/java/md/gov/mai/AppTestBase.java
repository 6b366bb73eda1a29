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
		data = File.createTempFile("fo-data", ".json");
		FileUtils.copyFile(new File("stubs/foserver/sample-data.json"), data);
		server = FoServer.start(FoServer.DEFAULT_PORT, data);
		reset("md.qsystems.android.fointeraction.services.transport.fo.FOTransportService", "instance", null);
		reset("md.qsystems.racommon.utils.RegistryUtil", "instance", null);
		reset("md.qsystems.android.fointeraction.services.CacheService", "instance", null);
		reset("md.qsystems.racommon.utils.CommonSettings", "instance", null);
		reset("md.qsystems.android.cacheservice.service.CacheServiceImpl", "instance", null);
		reset("md.gov.mai.service.NotificationsSyncModule", "isFree", true);
		reset("md.gov.mai.main.MainApp", "launcherClass", null);
		reset("md.gov.mai.RootActivity", "runningActivities", 0);
		Application app = RuntimeEnvironment.getApplication();
		app.onCreate();
	}

	@After
	public void stopServer() {
		ShadowLooper.idleMainLooper();
		server.stop();
		data.delete();
	}

	protected static void reset(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The launcher screen, started as the home screen starts it. */
	protected static ActivityController<NotificationListActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(NotificationListActivity.class, intent).setup();
	}

	/** Clicks the view and runs what the click posted. */
	protected static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The shown text view with that text, or null. */
	protected static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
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
			return view.getVisibility() != View.VISIBLE ? "" : ((TextView) view).getText() + " | ";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
