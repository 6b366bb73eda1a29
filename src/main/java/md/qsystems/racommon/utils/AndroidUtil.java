/*
 * Stateless static helpers that read device and app facts at call time, through the Context or
 * Activity passed in or through process-wide platform calls: input, package, locale, telephony,
 * connectivity, display metrics and process ids. Nothing is cached between calls, so each result
 * reflects the device state at the moment of the call.
 */
package md.qsystems.racommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class AndroidUtil {

    private static final String TAG = AndroidUtil.class.getName();

    /**
     * Requires some view in the activity's window to hold focus, because the window token is taken
     * from the currently focused view.
     */
    public static void hideKeyboard(final Activity activity) {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Reads the versionCode of the running app's own package; a lookup failure is rethrown as an
     * unchecked exception, so callers need no try block.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getSelectedLanguageCode() { //TODO: implement method to return Language code according application selected language
        // Locale.getLanguage gives the default locale's lowercase language code, for example "en"
        // when the device runs in English.
        String iso_639_1_code = Locale.getDefault().getLanguage();
        return iso_639_1_code;
    }

    public static boolean hasTelephony(Context context) {

        boolean hasTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        return hasTelephony;

    }

    /**
     * Check if SIM is present
     */
    public static boolean isSimCardAvailable(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean isSimCardAvailable = false;
        // Only SIM_STATE_ABSENT counts as missing, so other states such as unknown or locked
        // report a SIM as available; if the telephony service is null the result stays false.
        if (tm != null) {

            boolean isSimCardAbsent = tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT;

            isSimCardAvailable = !isSimCardAbsent;

        }
        return isSimCardAvailable;

    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        Boolean result = false;
        // True while the active network is connected or still connecting; no active network at all
        // gives false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            result = true;
        }

        return result;
    }

    /**
     * Prepare internal logging IDs string
     */
    public static String getIDs4Log(Object instance) {
        int processID = android.os.Process.myPid();
        int threadID = android.os.Process.myTid();
        String hashCode = md.qsystems.android.fointeraction.util.StringUtil.getHashCode(instance);
        // Builds a tag such as "(Proc.id 1234 Thr.id 1240 Obj.id <hash>)" so log lines from
        // different processes, threads and objects can be told apart.
        return "(Proc.id " +
                processID +
                " Thr.id " +
                threadID +
                " Obj.id " +
                hashCode +
                ")";
    }


    public static int dpToPx(Context context, int DP) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Scales by the physical horizontal dpi over the 160 dpi baseline, not by the density
        // bucket; for example 10 dp on a screen with xdpi 320 gives round(10 * 2.0) = 20 px.
        return Math.round(DP * (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }


}
