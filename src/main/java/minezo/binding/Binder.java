package minezo.binding;

import android.app.Application;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Entry point of the binding library.
 */
public class Binder {

	/**
	 * The views of one inflation that carry binding attributes.
	 */
	public static class InflateResult {
		public ArrayList<View> processedViews = new ArrayList<View>();
	}

	/**
	 * Called once from Application.onCreate; binding here needs nothing from the application.
	 */
	public static void init(Application app) {
	}

	/**
	 * Binds every processed view of the inflation to the model's observable fields.
	 */
	public static void bindView(Context context, InflateResult result, Object model) {
		// Every view binds to the same model; calling this twice for one result attaches a second
		// set of listeners and watchers.
		for (View view : result.processedViews)
			AttributeBinder.getInstance().bindView(context, view, model);
	}
}
