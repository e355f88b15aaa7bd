// Stand-in for Google Play services (com.google.android.gms), written from the app's calls.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Play services are "available" here: the stand-ins of this package answer without them.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
