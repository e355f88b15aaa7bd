/*
 * Requests one runtime permission at a time through Dexter, acting as both its result listener and
 * its error listener, and relays each outcome to the PermissionCallback passed to
 * handlePermission.
 */
package com.belnonix.utils;

import android.app.Activity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.single.PermissionListener;

public class PermissionHandler implements PermissionListener, PermissionRequestErrorListener {

    private final Activity activity;
    /**
     * Replaced on each handlePermission call, so if requests overlap, the earlier request's
     * results go to the later callback.
     */
    private PermissionCallback callback;

    public PermissionHandler(Activity activity) {
        this.activity = activity;
    }

    public void handlePermission(String permission, PermissionCallback callback) {
        // Assigned before check() so that any result Dexter reports, even an immediate one, finds
        // the callback set.
        this.callback = callback;
        Dexter.withActivity(activity)
                .withPermission(permission)
                .withListener(this)
                .withErrorListener(this)
                .check();
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        callback.permissionGranted(response.getPermissionName());
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        callback.permissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
        // The callback must continue or cancel the token before Dexter can finish the request.
        callback.rationaleShouldBeShown(request.getName(), token);
    }

    @Override
    public void onError(DexterError error) {
        callback.onError();
    }
}
