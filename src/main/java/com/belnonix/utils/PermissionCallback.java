/*
 * Receives the outcome of one runtime permission request: granted, denied with a permanent flag,
 * rationale needed with a token, or a request error.
 */
package com.belnonix.utils;

import com.karumi.dexter.PermissionToken;

public interface PermissionCallback {

    void permissionGranted(String permissionName);

    void permissionDenied(String permissionName, boolean permanentlyDenied);

    void rationaleShouldBeShown(String permissionName, PermissionToken token);

    void onError();
}
