// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not on any served registry).
package com.google.android.gms.common;

import android.content.Context;

/**
 * Play services check: the stand-in messaging below is always there.
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// This stub always returns SUCCESS; the Play services check reports missing, disabled or
		// outdated services with other codes.
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Nothing can be installed or updated here, so no error is recoverable.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
}
