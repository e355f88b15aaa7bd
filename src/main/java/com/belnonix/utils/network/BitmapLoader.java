/*
 * Loads an image in the background from an HTTP URL or, when the flag is set, from a content URI,
 * and decodes it downsampled to about the size of a drawable resource. doInBackground reads the
 * whole stream into memory, decodeSampledBitmap measures the image and then decodes it, and
 * onPostExecute hands the bitmap or the stored failure to the listener on the main thread. The
 * exception field is the only link between the background half and the main-thread half, and a
 * non-null exception always wins over the bitmap.
 */
package com.belnonix.utils.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.belnonix.model.results.BitmapResult;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;

import roboguice.RoboGuice;

public class BitmapLoader extends AsyncTask<String, Void, Bitmap> {

    public static final String BITMAP_LOAD_COMPLETE = "BitmapLoadComplete";
    public static final String BITMAP_LOAD_ERROR = "BitmapLoadError";

    private OnSimpleCompleteListener handlers;
    private Context context;
    /**
     * Drawable resource whose decoded width and height set the target size for downsampling.
     */
    private int bitmapId;
    private String link;
    private Exception exception;
    /**
     * Chooses the source: true opens link through the ContentResolver, false opens it as an HTTP
     * URL.
     */
    private boolean shouldLoadFromContentResolver;

    public BitmapLoader(Context context, OnSimpleCompleteListener handlers, int bitmapId) {
        this(context, handlers, bitmapId, false);
    }

    public BitmapLoader(Context context, OnSimpleCompleteListener handlers, int bitmapId, boolean shouldLoadFromContentResolver){
        this.context = context;
        this.handlers = handlers;
        this.bitmapId = bitmapId;
        this.shouldLoadFromContentResolver = shouldLoadFromContentResolver;
        RoboGuice.injectMembers(context, this);
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        // Only the first argument is used. It is read outside the try, so calling execute with no
        // argument throws here instead of reaching the listener.
        link = params[0];

        InputStream input = null;
        HttpURLConnection connection = null;

        try {
            if (shouldLoadFromContentResolver) {
                Uri uri = Uri.parse(link);
                input = context.getContentResolver().openInputStream(uri);
            } else {
                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
            }

            // The stream is copied one byte at a time into a growable buffer that starts at 50
            // bytes. decodeSampledBitmap needs the whole image twice, once for bounds and once for
            // pixels, and a stream can only be read once.
            BufferedInputStream bufferedInput = new BufferedInputStream(input, 4 * 1024);

            ByteArrayBuffer buffer = new ByteArrayBuffer(50);
            int current;

            while ((current = bufferedInput.read()) != -1) {
                buffer.append((byte) current);
            }

            return decodeSampledBitmap(buffer.toByteArray());

        } catch (Exception ex) {
            exception = ex;
        } catch (Error err) {
            exception = new Exception(err.toString());
        }
        finally {
            // Runs after the return value is computed. A failure while closing also sets
            // exception, which makes onPostExecute report an error even when a bitmap was decoded.
            closeStreams(connection, input);
        }
        return null;
    }

    private void closeStreams(HttpURLConnection connection, InputStream input){
        try {
            if (connection != null){
                connection.disconnect();
            }
            if (input != null){
                input.close();
            }
        } catch (Exception ex){
            exception = ex;
        }
    }

    private Bitmap decodeSampledBitmap(byte[] data){

        Bitmap resultBitmap;

        // The resource is decoded only to read its size. If it cannot be decoded, a 2000 by 2000
        // target is used.
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), bitmapId);
        int reqWidth = backgroundBitmap != null ? backgroundBitmap.getWidth() : 2000;
        int reqHeight = backgroundBitmap != null ? backgroundBitmap.getHeight() : 2000;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass with inJustDecodeBounds fills outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        options.inDither = false;
        // inPurgeable and inInputShareable are set only up to API 20.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            options.inPurgeable = true;
            options.inInputShareable = true;
        }
        BitmapFactory.decodeByteArray(data, 0, data.length, options);


        // The second pass decodes real pixels at the chosen power-of-two reduction. If the bytes
        // are not a decodable image, BitmapFactory returns null, and because no exception is set,
        // the listener gets onComplete with a null bitmap.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inScaled = true;
        options.inJustDecodeBounds = false;


        resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // The reference bitmap is freed as soon as its dimensions have been used.
        recycleBitmap(backgroundBitmap);

        return resultBitmap;
    }

    /**
     * Doubles the sample size while both halved dimensions still exceed the target. Example: a
     * 4000x3000 image with a 1000x800 target gives halves of 2000 and 1500. At 1 both exceed the
     * target, so the size becomes 2. At 2 the height gives 750, which is not above 800, so 2 is
     * returned and the image decodes at 2000x1500. An image that fits the target in both
     * dimensions keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {


        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {


            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void recycleBitmap(Bitmap bmp){
        if(bmp != null && !bmp.isRecycled()){
            bmp.recycle();
        }
    }

    private Bitmap scaleBitmap(Bitmap resultBitmap){

        Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), bitmapId);

        int screenWidth = backgroundBitmap.getWidth();
        int screenHeight = backgroundBitmap.getHeight();

        //check to see your photo is wider than the screen
        int resultBitmapHeight = resultBitmap.getHeight();
        int resultBitmapWidth = resultBitmap.getWidth();

        resultBitmapHeight = resultBitmapHeight > screenHeight ? screenHeight : resultBitmapHeight;
        int scaledWidth = (resultBitmapWidth *resultBitmapHeight)/resultBitmap.getHeight();
        if(scaledWidth > screenWidth){
            resultBitmapHeight = (resultBitmap.getHeight() * screenWidth)/resultBitmap.getWidth();
            scaledWidth = screenWidth;
        }

        resultBitmap =  Bitmap.createScaledBitmap(resultBitmap, scaledWidth, resultBitmapHeight, true);

        return resultBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Runs on the main thread after doInBackground, and the stored exception takes priority
        // over the bitmap.
        if(exception != null){
            handlers.onError(BITMAP_LOAD_ERROR, exception);
        } else {
            handlers.onComplete(new BitmapResult(BITMAP_LOAD_COMPLETE, bitmap));
        }
    }
}
