// Stand-in for Google Play services (com.google.android.gms), written from the app's calls.
package com.google.android.gms.common;

/**
 * Result codes of the Play services check; the stand-in only ever answers SUCCESS.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
