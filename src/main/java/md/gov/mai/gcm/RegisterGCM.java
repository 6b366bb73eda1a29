/*
 * Obtains a GCM registration ID for the device and caches it in the registry, together with the
 * app version that produced it. getCloudId reads the cached ID through getRegistrationId, which
 * treats both a missing value and a version mismatch as empty. When the ID is empty and the device
 * is online, registerGCM checks Play Services and registers synchronously through createGCMregId,
 * which stores the new ID and version. The static context, gcm and regId fields are shared between
 * these calls, and registerGCM must set context before createGCMregId uses it.
 */
package md.gov.mai.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import md.gov.mai.exception.CloudIdException;
import md.gov.mai.exception.NoNetworkException;
import md.qsystems.android.cacheservice.main.MainApp;
import md.qsystems.android.fointeraction.fo.domain.FONoServiceException;
import md.qsystems.racommon.utils.AndroidUtil;
import md.qsystems.racommon.utils.RegistryUtil;

public class RegisterGCM {

    private static final String TAG = RegisterGCM.class.getName();
    
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    private static String regId;
    private static GoogleCloudMessaging gcm;
    private static Context context;

    /**
     * Returns true only when Play Services reports SUCCESS; every other result code, recoverable
     * or not, yields false.
     */
    private static boolean checkPlayServices() {
	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainApp.context);
	if (resultCode != ConnectionResult.SUCCESS) {
	    if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
		return false;
	    } else {
		return false;
	    }
	}
	return true;
    }
    
    /**
     * A cached ID whose stored version matches is returned without any network use. An empty ID
     * while offline raises NoNetworkException. An IOException from registration becomes a
     * CloudIdException with no cause, while FONoServiceException is attached as the cause.
     */
    public static String getCloudId(Context context) throws NoNetworkException, CloudIdException{
    	try {
        	String gcmId = getRegistrationId(context);
        	if (gcmId == null || gcmId.trim().isEmpty()){
        	    if (AndroidUtil.isOnline(context)){
        		registerGCM(context, false);
        	    } else {
        		throw new NoNetworkException();
        	    }
        	}
        	// Reads the registry again instead of using regId, so after a successful registration
        	// the value returned is the one just persisted.
        	return getRegistrationId(context);
    	} catch (IOException e) {
    		throw new CloudIdException();
	} catch (FONoServiceException e) {
		throw (CloudIdException) new CloudIdException().initCause(e);
	}
    }
    
    private static String getRegistrationId(Context context) {
    	String registrationId = RegistryUtil.getString("registration_id", "");
	if (registrationId.isEmpty()) {
	    Log.w(TAG, "Not found regId in registry");
	    return "";
	}
	
	// Check if app was updated; if so, it must clear the registration ID
	// since the existing regID is not guaranteed to work with the new
	// app version.
	int registeredVersion = RegistryUtil.getInt("appVersion", Integer.MIN_VALUE);
	int currentVersion = AndroidUtil.getAppVersion(context);
	if (registeredVersion != currentVersion) {
	    Log.d(TAG, "App version changed ---> return empty registrationId");
	    return "";
	}
	return registrationId;
    }
    
    /**
     * Performs a blocking network call and relies on context having been set by registerGCM. It
     * returns a log message rather than the ID; the ID itself goes to regId and the registry.
     */
    private static String createGCMregId() throws IOException{
	if (gcm == null) {
	    gcm = GoogleCloudMessaging.getInstance(context);
	}
	regId = gcm.register(SENDER_ID);
        String msg = "SUCCESS REGISTERED (new gcmId) DEVICE on GCM (senderId : " + SENDER_ID + ", registration ID = " + regId;

        // Persist the regID - no need to register again.
	storeRegistrationId(context, regId);
	
	return msg;
    }
    
    /**
     * Runs createGCMregId on an AsyncTask thread. Errors only become a message string, which
     * onPostExecute ignores, so the caller receives neither the ID nor a failure.
     */
    private static void registerInBackground() {
	new AsyncTask<Void, Void, String>() {
	    @Override
	    protected String doInBackground(Void... params) {
		String msg = "";
    		try {
		    msg = createGCMregId();
    		} catch (IOException ex) {
		    msg = "Error :" + ex.getMessage();
    		}
    		return msg;
	    }

	    @Override
	    protected void onPostExecute(String msg) {
	    }
	        
	}.execute(null, null, null);
    }
    
    /**
     * Writes the ID and the current version together so that getRegistrationId can later detect an
     * app update.
     */
    private static void storeRegistrationId(Context context, String regId) {
	int appVersion = AndroidUtil.getAppVersion(context);
	RegistryUtil.setString("registration_id", regId);
	RegistryUtil.setInt("appVersion", appVersion);
    }
    
    /**
     * Passing false blocks the caller and propagates IOException, while passing true returns at
     * once.
     */
    private static void registerGCM(Context context, boolean isRegisterInBackground) throws IOException, FONoServiceException{
	RegisterGCM.context = context;
	// Check device for Play Services APK.
	if (checkPlayServices()) {
	    gcm = GoogleCloudMessaging.getInstance(RegisterGCM.context);
	    regId = getRegistrationId(RegisterGCM.context);
	    
	    // Registers only when no valid cached ID exists, so repeated calls reuse the stored one.
	    if (regId.isEmpty()) {
		if (isRegisterInBackground){
		    registerInBackground();
		} else {
		    createGCMregId();
		}
	    }
	} else {
	    throw new FONoServiceException("No valid Google Play Services APK found.");
	}
    }
}
