/*
 * Keeps the application Context in a static field once the lazily created singleton is built, and
 * shares one Gson that writes null fields and pretty-printed JSON. Building the singleton also
 * creates the RegistryUtil singleton, so getInstance must run before setSetting, getAppContext or
 * getNationalCurrencyISOCode, which all rely on that static state.
 */
package md.qsystems.racommon.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import md.qsystems.racommon.R;

public class CommonSettings {

    public static Gson gson;
    private static Context context;
    private static GsonBuilder gsonbuilder = new GsonBuilder();
    private RegistryUtil registryUtil;
    private static CommonSettings instance = null;

    static {
        gsonbuilder.serializeNulls();
        gsonbuilder.setPrettyPrinting();
        gson = gsonbuilder.create();
    }

    private static final String TAG = CommonSettings.class.getName();

    private CommonSettings(Context context) {
        CommonSettings.context = context;
        this.registryUtil = RegistryUtil.getInstance(context);
    }

    public static CommonSettings getInstance(Context context) {
        // Only the first call's context is stored; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new CommonSettings(context);
        }
        return instance;

    }

    public static void setSetting(String settingName, String settingValue) {

        RegistryUtil.setString(settingName, settingValue);

    }

    public static Context getAppContext() {
        return context;
    }


    public static String getNationalCurrencyISOCode() { return context.getString(R.string.national_currency_iso_code);}

}
