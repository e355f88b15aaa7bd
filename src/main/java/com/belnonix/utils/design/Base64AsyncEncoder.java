/*
 * Compresses a bitmap to JPEG on a background thread and gives the listener the bytes as a
 * single-line Base64 string on the main thread. doInBackground does the encoding. onPostExecute
 * then calls onComplete or onError, depending on whether the exception field is set.
 */
package com.belnonix.utils.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.StringResult;

public class Base64AsyncEncoder extends AsyncTask<Bitmap, Void, String> {

    public static final String ASYNC_ENCODING_COMPLETE = "AsyncEncodingComplete";
    public static final String ASYNC_ENCODING_ERROR = "AsyncEncodingError";

    private Context context;
    private OnSimpleCompleteListener handlers;

    private Exception exception;

    public Base64AsyncEncoder(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;
    }

    @Override
    protected String doInBackground(Bitmap... params) {
        // Only the first bitmap passed to execute is encoded; any further arguments are ignored.
        final Bitmap bitmap = params[0];

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // JPEG at quality 80 is lossy and has no alpha channel, so decoding the string does not
        // give back the exact original pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

        byte[] byteArray = byteArrayOutputStream .toByteArray();

        // NO_WRAP keeps the whole encoding on one line, with no line terminators inserted.
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    @Override
    public void onPostExecute(String result) {
        if (exception == null) {
            handlers.onComplete(new StringResult(ASYNC_ENCODING_COMPLETE, result));
        } else {
            handlers.onError(ASYNC_ENCODING_ERROR, exception);
        }
    }

}
