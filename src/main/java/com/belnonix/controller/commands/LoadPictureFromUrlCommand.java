/*
 * Loads a picture from a URL in two ways. The listener-only execute looks up ContactManager's
 * normal or HD cache under the input's modified URL. On a miss, BitmapLoader fetches the plain
 * URL. A cached bitmap always goes to CroppedImageAsyncGenerator, while a fetched one skips it
 * when the input asks for no mask. Both async steps answer through onComplete until the bitmap is
 * cached and PICTURE_LOAD_COMPLETE is sent. The two ImageView overloads hand the work to Universal
 * Image Loader instead. The context, listener and input fields are overwritten on every call, so
 * one instance should run one load at a time.
 */
package com.belnonix.controller.commands;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belnonix.controller.LoadCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.model.results.BitmapResult;
import com.belnonix.utils.design.CroppedImageAsyncGenerator;
import com.belnonix.utils.network.BitmapLoader;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class LoadPictureFromUrlCommand extends LoadCommand implements OnSimpleCompleteListener {
    public static final String PICTURE_LOAD_COMPLETE = "PictureLoadComplete";
    public static final String PICTURE_LOAD_WITH_UIL_COMPLETE = "PictureLoadWithUILComplete";
    public static final String PICTURE_LOAD_ERROR = "PictureLoadError";
    public static final int DEFAULT_MASK_ID = 0;

    private Context context;
    private OnSimpleCompleteListener handlers;
    private ImageLoadInput input;
    /**
     * Selects the HD or normal ContactManager cache for both the lookup in execute and the store
     * in onCroppedBitmapLoad. Set it before calling execute.
     */
    private boolean loadHdBitmap = false;
    /**
     * Both cache flags are read only by the two ImageView overloads, which copy them into the
     * image loader options when they build them.
     */
    private boolean cacheInMemory = true;
    private boolean cacheOnDisk = true;

    @Inject
    protected ContactManager contactManager;

    public void execute(Context context, OnSimpleCompleteListener handler, ImageLoadInput input) {
        this.context = context;
        this.handlers = handler;
        this.input = input;

        Bitmap bitmap;
        // Both caches are looked up by the modified URL, the key onCroppedBitmapLoad stores under.
        if (loadHdBitmap)
            bitmap = contactManager.getHdBitmap(input.getModifiedUrl());
        else
            bitmap = contactManager.getBitmap(input.getModifiedUrl());

        // A miss starts downloading the unmodified URL with the input's mask id, and the result
        // returns through onComplete. A hit skips the download and goes straight to cropping.
        if (bitmap == null)
            new BitmapLoader(context, this, input.getMaskId()).execute(input.getUrl());
        else
            loadCroppedPhoto(bitmap);
    }

    public void execute(Context context, ImageView imageView, ImageLoadInput input) {
        this.context = context;
        this.input = input;

        // A null key modifier becomes an empty string before it is used as the cache suffix.
        final String keyMod = input.getKeyMod() == null ? "" : input.getKeyMod();
        ImageLoader imageLoader = ImageLoader.getInstance();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .setCacheSuffix(keyMod)
                .setMask(input.getMask())
                .build();
        // No listener is attached, so nothing is notified when this load ends or fails.
        imageLoader.displayImage(input.getUrl(), imageView, options);
    }

    public void execute(Context context, final OnSimpleCompleteListener handler, ImageView imageView, ImageLoadInput input) {
        this.context = context;
        this.handlers = handler;
        this.input = input;

        final String keyMod = input.getKeyMod() == null ? "" : input.getKeyMod();
        ImageLoader imageLoader = ImageLoader.getInstance();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .setCacheSuffix(keyMod)
                .setMask(input.getMask())
                .build();
        // Failure, completion and cancellation all send the same PICTURE_LOAD_WITH_UIL_COMPLETE
        // code. The caller learns only that loading has ended, not whether it succeeded.
        imageLoader.displayImage(input.getUrl(), imageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUrl, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                handler.onComplete(new SimpleCompleteResult(PICTURE_LOAD_WITH_UIL_COMPLETE));
            }

            @Override
            public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
                handler.onComplete(new SimpleCompleteResult(PICTURE_LOAD_WITH_UIL_COMPLETE));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                handler.onComplete(new SimpleCompleteResult(PICTURE_LOAD_WITH_UIL_COMPLETE));
            }
        });
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A missing result or result code counts as a load failure and reaches the listener as
        // PICTURE_LOAD_ERROR.
        if (result == null || result.getResultCode() == null) {
            onError(PICTURE_LOAD_ERROR, new Exception());
            return;
        }

        String resultCode = result.getResultCode();

        // A result is routed only when its code matches and it is also a BitmapResult. Any other
        // code is dropped without notifying the listener.
        if (resultCode.equals("BitmapLoadComplete") && result instanceof BitmapResult)
            onBitmapLoad((BitmapResult) result);
        else if (resultCode.equals("CroppedImageGenerationComplete") && result instanceof BitmapResult)
            onCroppedBitmapLoad((BitmapResult) result);
    }

    private void onBitmapLoad(BitmapResult result) {
        // With no mask, the downloaded bitmap is cached as it is and the crop step is skipped.
        if (input.isWithoutMask())
            onCroppedBitmapLoad(result);
        else
            loadCroppedPhoto(result.getBitmap());
    }

    private void loadCroppedPhoto(Bitmap bitmap) {
        new CroppedImageAsyncGenerator(context, this, input.getMaskId()).execute(bitmap);
    }

    private void onCroppedBitmapLoad(BitmapResult result) {
        // The store uses the same modified URL key that execute looks up, so a later call with the
        // same input and HD flag is a cache hit.
        if (loadHdBitmap)
            contactManager.setHdBitmap(input.getModifiedUrl(), result.getBitmap());
        else
            contactManager.setBitmap(context, input.getModifiedUrl(), result.getBitmap());
        handlers.onComplete(new SimpleCompleteResult(PICTURE_LOAD_COMPLETE));
    }

    @Override
    public void onError(String errorCode, Exception exception) {
        // Forwards to the stored listener. The two-argument ImageView overload never sets that
        // field, so it keeps whatever an earlier call left there.
        handlers.onError(errorCode, exception);
    }

    public void setLoadHdBitmap(boolean loadHdBitmap) {
        this.loadHdBitmap = loadHdBitmap;
    }

    public void setCacheInMemory(boolean cacheInMemory) {
        this.cacheInMemory = cacheInMemory;
    }

    public void setCacheOnDisk(boolean cacheOnDisk) {
        this.cacheOnDisk = cacheOnDisk;
    }
}
