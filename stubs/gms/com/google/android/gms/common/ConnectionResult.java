// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not on any served registry).
package com.google.android.gms.common;

/**
 * Result codes of the Play services check.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
