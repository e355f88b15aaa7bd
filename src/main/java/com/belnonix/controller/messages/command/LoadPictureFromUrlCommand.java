/*
 * Produces a masked, cropped bitmap for an image URL and stores it through ContactManager, then
 * tells the caller with PICTURE_LOAD_COMPLETE. execute first looks for a cached bitmap, either the
 * HD one or the regular one. On a miss it starts a BitmapLoader, and on a hit it goes straight to
 * cropping. Both async helpers report back through onComplete, which routes by result code. A
 * downloaded bitmap that needs no mask skips the cropping step.
 */
package com.belnonix.controller.messages.command;

import android.content.Context;
import android.graphics.Bitmap;

import com.belnonix.controller.LoadCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.model.results.BitmapResult;
import com.belnonix.utils.design.CroppedImageAsyncGenerator;
import com.belnonix.utils.network.BitmapLoader;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class LoadPictureFromUrlCommand extends LoadCommand implements OnSimpleCompleteListener {
    public static final String PICTURE_LOAD_COMPLETE = "PictureLoadComplete";
    public static final String PICTURE_LOAD_ERROR = "PictureLoadError";
    public static final int DEFAULT_MASK_ID = 0;

    private OnSimpleCompleteListener handlers;
    private ImageLoadInput input;
    private Context context;
    /**
     * Chooses both the cache that is read in execute and the cache that is written in
     * onCroppedBitmapLoad. The setter must be called before execute.
     */
    private boolean loadHdBitmap = false;

    @Inject
    protected ContactManager contactManager;

    public void execute(Context context, OnSimpleCompleteListener handlers, ImageLoadInput imageLoadInput) {
        this.context = context;

        this.handlers = handlers;

        this.input = imageLoadInput;
        Bitmap bitmap;

        if (loadHdBitmap) {
            // The HD lookup is keyed by the modified URL, and the regular lookup by the plain URL.
            bitmap = contactManager.getHdBitmap(imageLoadInput.getModifiedUrl());
        } else {
            bitmap = contactManager.getBitmap(imageLoadInput.getUrl());
        }

        if (bitmap == null) {
            // On a cache miss the download always uses the plain URL; the mask id goes to the
            // loader too.
            new BitmapLoader(context, this, this.input.getMaskId()).execute(imageLoadInput.getUrl());
        } else {
            // A cached bitmap is cropped again even when the input asks for no mask.
            loadCroppedPhoto(bitmap);
        }
    }

    @Override
    public void onComplete(SimpleCompleteResult simpleCompleteResult) {
        if (simpleCompleteResult == null || simpleCompleteResult.getResultCode() == null) {
            onError(PICTURE_LOAD_ERROR, new Exception());
            return;
        }
        String code = simpleCompleteResult.getResultCode();
        // The code must match and the result must carry a bitmap; any other code, or a result that
        // is not a BitmapResult, is ignored and the caller is not notified.
        if (code.equals("BitmapLoadComplete") && simpleCompleteResult instanceof BitmapResult) {
            onBitmapLoad((BitmapResult) simpleCompleteResult);
        } else if (code.equals("CroppedImageGenerationComplete") && simpleCompleteResult instanceof BitmapResult) {
            onCroppedBitmapLoad((BitmapResult) simpleCompleteResult);
        }
    }

    private void onBitmapLoad(BitmapResult result) {
        // Unmasked images are stored as downloaded, with no call to the cropping generator.
        if (input.isWithoutMask()) {
            onCroppedBitmapLoad(result);
            return;
        }
        loadCroppedPhoto(result.getBitmap());
    }

    private void loadCroppedPhoto(Bitmap bitmap) {
        CroppedImageAsyncGenerator generator = new CroppedImageAsyncGenerator(context, this, input.getMaskId());
        generator.execute(bitmap);
    }

    private void onCroppedBitmapLoad(BitmapResult result) {
        if (loadHdBitmap) {
            // Both branches store under the modified URL, and only the regular cache receives the
            // context.
            contactManager.setHdBitmap(input.getModifiedUrl(), result.getBitmap());
        } else {
            contactManager.setBitmap(context, input.getModifiedUrl(), result.getBitmap());
        }
        handlers.onComplete(new SimpleCompleteResult(PICTURE_LOAD_COMPLETE));
    }

    @Override
    public void onError(String errorCode, Exception e) {
        handlers.onError(errorCode, e);
    }

    public void setLoadHdBitmap(boolean loadHdBitmap) {
        this.loadHdBitmap = loadHdBitmap;
    }
}
