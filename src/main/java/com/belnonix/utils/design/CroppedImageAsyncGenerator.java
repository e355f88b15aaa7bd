/*
 * Cuts a bitmap to the shape of a drawable mask on a background thread and reports the masked
 * bitmap to the listener. The source is scaled to cover the mask and centred on a canvas the size
 * of the mask. The mask is then drawn with DST_IN, so only pixels under its opaque areas keep
 * their alpha. Failures are stored in the exception field, and onPostExecute uses it to choose
 * between onError and onComplete.
 */
package com.belnonix.utils.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;

import com.belnonix.model.results.BitmapResult;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;

public class CroppedImageAsyncGenerator extends AsyncTask<Bitmap, Void, Bitmap> {

    public static final String CROPPED_IMAGE_GENERATION_COMPLETE = "CroppedImageGenerationComplete";
    public static final String CROPPED_IMAGE_GENERATION_ERROR = "CroppedImageGenerationError";

    private Context context;
    private OnSimpleCompleteListener handlers;

    private Exception exception;
    /**
     * Drawable resource id of the mask, decoded again on each run; a successful result has the
     * mask's pixel size.
     */
    private int maskId;

    public CroppedImageAsyncGenerator(Context context, OnSimpleCompleteListener handlers, int maskId) {
        this.context = context;
        this.handlers = handlers;
        this.maskId = maskId;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {

        final Bitmap bitmap = params[0];

        // A null input returns null without setting an exception, so onComplete is called with a
        // null bitmap.
        if (bitmap == null) {
            return null;
        }

        Bitmap croppedImage = null;

        try {
            croppedImage = cropBitmap(bitmap);
        } catch (Exception e) {
            exception = e;
        } catch (Error e) {
            // Errors such as running out of memory while decoding or scaling are wrapped for
            // onError, and a collection is requested to free whatever was allocated.
            exception = new Exception(e.toString());
            System.gc();
        }

        return croppedImage;
    }

    private Bitmap cropBitmap(final Bitmap source) {
        final Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskId);

        // Scale the source so that it fully covers the mask
        boolean isSourceNarrower = ((float) source.getWidth() / source.getHeight()) < ((float) mask.getWidth() / mask.getHeight());

        // Example: a 400x200 source and a 100x100 mask. The ratio 2 is not below 1, so the height
        // becomes 100 and the width 400*100/200 = 200. Multiplying before dividing keeps the
        // integer result exact here.
        final Bitmap scaledSource = Bitmap.createScaledBitmap(source,
                isSourceNarrower ? mask.getWidth() : source.getWidth() * mask.getHeight() / source.getHeight(),
                isSourceNarrower ? source.getHeight() * mask.getWidth() / source.getWidth() : mask.getHeight(),
                false);

        final Bitmap bitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_IN keeps the pixels already on the canvas and multiplies their alpha by the mask's
        // alpha; the mask's own colours never show.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Offsets turn negative when the scaled source is larger, e.g. (100-200)/2 = -50, which
        // cuts 50 px from each side of the longer dimension.
        canvas.drawBitmap(scaledSource, (mask.getWidth() - scaledSource.getWidth()) / 2, (mask.getHeight() - scaledSource.getHeight()) / 2, null);
        // The order matters: the source must already be on the canvas, because DST_IN acts on what
        // is already there.
        canvas.drawBitmap(mask, 0, 0, paint);

        paint.setXfermode(null);

        // Only the intermediate bitmaps are recycled; the caller's source is left as it is, also
        // when scaling returned the source itself.
        if (scaledSource != source)
            recycleBitmap(scaledSource);
        recycleBitmap(mask);

        System.gc();

        return bitmap;
    }

    private void recycleBitmap(Bitmap bitmap) {
        // The guard makes this call harmless for null or already-recycled bitmaps.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (exception == null) {
            handlers.onComplete(new BitmapResult(CROPPED_IMAGE_GENERATION_COMPLETE, bitmap));
        } else {
            handlers.onError(CROPPED_IMAGE_GENERATION_ERROR, exception);
        }
    }

}
