/*
 * Extends BitmapResult with one text string, so a single completion result can deliver an image
 * together with its accompanying text.
 */
package com.belnonix.model.results;

import android.graphics.Bitmap;

public class BitmapWithTextResult extends BitmapResult {
    private String text;

    public BitmapWithTextResult(String description, Bitmap bitmap, String text) {
        super(description, bitmap);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
