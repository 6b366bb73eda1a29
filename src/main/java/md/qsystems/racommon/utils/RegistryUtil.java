/*
 * Wraps one app-private SharedPreferences file, named after the application package, behind static
 * getters and setters. The singleton constructor fills the shared static preferences and editor,
 * so getInstance (run by CommonSettings' constructor) must be called before any other method. Each
 * setter reuses that one editor and commits synchronously, returning commit's success flag. Dates
 * are stored as epoch milliseconds, with 0 meaning no date.
 */
package md.qsystems.racommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * This class allows to store common application settings into shared preferences
 */

public class RegistryUtil {
	
	private static final String TAG = RegistryUtil.class.getName();
	
	/**
	 * Only the first call's context decides which preferences file is used.
	 */
	private static RegistryUtil instance   = null;
	
	private static SharedPreferences sharedPreferences;
	/**
	 * One editor serves every setter, so each commit also writes any changes still pending on it.
	 */
	private static SharedPreferences.Editor editor;
	
	/**
	 * private constructor
	 *
	 */
	private RegistryUtil(Context context){
		
		sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
	}

	public static RegistryUtil getInstance(Context context) {
		
		if(instance == null){	
			instance = new RegistryUtil(context);
		}
		return instance;
		
	}
	
	public static boolean contains(String key){
		
		return sharedPreferences.contains(key);
		
	}
	
	public static String getString(String key) {

        // Returns null when the key is missing.
        return sharedPreferences.getString(key, null);

	}
	
	public static String getString(String key, String default_value) {

        return sharedPreferences.getString(key, default_value);

	}
	
	public static boolean setString(String key, String value){
		
		editor.putString(key, value);
		
		return editor.commit();
	}
	
	public static int getInt(String key, int default_value) {

        return sharedPreferences.getInt(key, default_value);

	}
	
	public static boolean setInt(String key, int value){
		
		editor.putInt(key, value);
		
		return editor.commit();
		
	}
	
	public static boolean getBoolean(String key) {

        // A missing key reads as false.
        return sharedPreferences.getBoolean(key, false);

	}
	
	public static boolean setBoolean(String key, boolean value ){
		
		editor.putBoolean(key, value);
		
		return editor.commit();
	}
    
    public static long getLong(String key, long defValue) {

        return sharedPreferences.getLong(key, defValue);

    }
    
    public static boolean removeKey(String key){
    	
    	editor.remove(key);
    	
    	return editor.commit();
    	
    }
	
	public static boolean setDate(String key, Date value) {

        // A null date is stored as 0, the same value getDate turns back into null.
        if (value == null) {

            editor.putLong(key, 0);

        } else {

            long millisec = value.getTime();

            editor.putLong(key, millisec);

        }

		return editor.commit();

	}
	
	public static Date getDate(String key, Date defValue) {

        long defVal = 0;

        if (defValue != null) {

            defVal = defValue.getTime();

        }

        long millisec = getLong(key, defVal);

        // A missing key with a null default reads 0 and returns null; a stored 1000 returns new
        // Date(1000). A date exactly at epoch 0 is also returned as null.
        return millisec != 0 ? new Date(millisec) : null;

	}

    public static Date getDate(String key) {

        return getDate(key, null);

    }

}
