/*
 * On process start, publishes the application context through a static field and creates the
 * transport service singleton with a URL read from string resources.
 */
package md.qsystems.android.cacheservice.main;

import android.app.Application;
import android.content.Context;

import md.qsystems.android.cacheservice.R;
import md.qsystems.android.fointeraction.services.transport.fo.FOTransportService;

public class MainApp extends Application{

	/**
	 * Set in onCreate; CacheServiceImpl also overwrites it with the context passed to its
	 * getInstance.
	 */
	public static Context context = null;

	private static final String TAG = MainApp.class.getName();	
	
	@Override
	public void onCreate() {
		super.onCreate();

		initialize();
	};

	private void initialize() {
		context = getApplicationContext();

		FOTransportService.getInstance(getString(R.string.fo_local_url));
	}
}
