/*
 * UI helpers: one hides the soft keyboard and one checks whether android.widget.GridLayout can be
 * resolved on the running device.
 */
package md.qsystems.racommon.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;

public class Helper {

    public static void hideKeyboard(final Activity activity) {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Takes the token from the window's decor view, so unlike AndroidUtil.hideKeyboard no view
        // needs to hold focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isLaterDevice() {

        Boolean result = false;

        // Resolving the class literal inside the try means any Throwable raised while loading it
        // leaves the result false.
        try {

            Class gridLayoutClass = GridLayout.class;

            String name = gridLayoutClass.getName();

            // If no exception, the GridLayout class is available and the device is considered a later one

            result = true;

        } catch (Throwable e) {

        }

        return result;

    }
}
