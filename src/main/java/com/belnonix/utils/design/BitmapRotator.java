/*
 * Rotates a bitmap by a fixed angle on a background thread and reports the result to the listener
 * on the main thread. doInBackground stores any caught exception or error in the exception field.
 * onPostExecute reads that field to choose between onError and onComplete.
 */
package com.belnonix.utils.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.belnonix.model.results.BitmapResult;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;

public class BitmapRotator extends AsyncTask<Bitmap, Void, Bitmap> {

    public static final String BITMAP_ROTATED_COMPLETE = "BitmapRotatedComplete";
    public static final String BITMAP_ROTATED_ERROR = "BitmapRotatedError";

    private Context context;
    private OnSimpleCompleteListener handlers;

    /**
     * Angle in degrees, passed unchanged to Matrix.postRotate.
     */
    private int rotation;
    private Exception exception;

    public BitmapRotator(Context context, OnSimpleCompleteListener handlers, int rotation) {
        this.context = context;
        this.handlers = handlers;
        this.rotation = rotation;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {

        Bitmap bitmap = params[0];

        // A null input returns null without setting an exception, so the listener gets onComplete
        // with a null bitmap.
        if (bitmap == null) {
            return null;
        }

        Bitmap rotatedImage = null;

        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            // Filtering is on, so turns that are not right angles are smoothed. The output takes
            // the rotated bounds, e.g. a 100x50 bitmap turned by 90 becomes 50x100.
            rotatedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The input is recycled only after the rotated copy exists, so callers must not use it
            // after a successful run. A rotation that returns the input itself keeps it.
            if (rotatedImage != bitmap)
                bitmap.recycle();

        } catch (Exception e) {
            exception = e;
        } catch (Error e) {
            // Errors such as OutOfMemoryError are wrapped so that onPostExecute reports a single
            // type; rotatedImage stays null in this case.
            exception = new Exception(e.toString());
        }

        return rotatedImage;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (exception == null) {
            handlers.onComplete(new BitmapResult(BITMAP_ROTATED_COMPLETE, bitmap));
        } else {
            handlers.onError(BITMAP_ROTATED_ERROR, exception);
        }
    }
}
