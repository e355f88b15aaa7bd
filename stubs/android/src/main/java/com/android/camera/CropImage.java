// Stand-in for the android-cropimage library (com.android.camera), written from the app's calls.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen, without a screen: it reads the source image (the Intent's data), cuts out the
 * centred square (or, when outputX and outputY are both above 0, the largest centred area of that
 * shape, scaled to outputX x outputY), writes it as PNG to the output Uri (MediaStore.EXTRA_OUTPUT)
 * and finishes with RESULT_OK and the output Uri as result data. If anything fails it finishes
 * with RESULT_CANCELED.
 */
public class CropImage extends Activity {

    private static final String TAG = "CropImage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int outputX = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
        int outputY = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
        try {
            Bitmap cropped = crop(readImage(source), outputX, outputY);
            writeImage(cropped, output);
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cropping failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap readImage(Uri source) throws IOException {
        if (source == null)
            throw new IOException("No source image");
        try (InputStream in = getContentResolver().openInputStream(source)) {
            if (in == null)
                throw new IOException("Cannot open " + source);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                throw new IOException("Cannot decode " + source);
            return bitmap;
        }
    }

    private static Bitmap crop(Bitmap source, int outputX, int outputY) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth;
        int cropHeight;
        if (outputX > 0 && outputY > 0) {
            // The largest area of outputX:outputY shape that fits the source.
            if ((long) width * outputY > (long) height * outputX) {
                cropHeight = height;
                cropWidth = Math.max(1, (int) ((long) height * outputX / outputY));
            } else {
                cropWidth = width;
                cropHeight = Math.max(1, (int) ((long) width * outputY / outputX));
            }
        } else {
            cropWidth = Math.min(width, height);
            cropHeight = cropWidth;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        if (outputX > 0 && outputY > 0 && (cropWidth != outputX || cropHeight != outputY))
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        return cropped;
    }

    private void writeImage(Bitmap bitmap, Uri output) throws IOException {
        if (output == null)
            throw new IOException("No output Uri");
        try (OutputStream out = getContentResolver().openOutputStream(output, "wt")) {
            if (out == null)
                throw new IOException("Cannot open " + output);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw new IOException("Cannot write " + output);
        }
    }
}
