// Stand-in for Universal Image Loader (com.nostra13.universalimageloader), written from the app's calls.
package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Told about one displayImage call, always on the main thread: first onLoadingStarted, then one of
 * the other three.
 */
public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    /** The view was given another picture before this one arrived; it was not set. */
    void onLoadingCancelled(String imageUri, View view);
}
