/*
 * Result object for completion listeners that adds one Bitmap, set once in the constructor, to the
 * description passed to SimpleCompleteResult.
 */
package com.belnonix.model.results;

import android.graphics.Bitmap;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class BitmapResult extends SimpleCompleteResult {
    private Bitmap bitmap;

    public BitmapResult(String description, Bitmap bitmap) {
        super(description);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
