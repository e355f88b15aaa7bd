/*
 * Describes an image request: a URL, a key suffix, an optional mask id and an optional mask
 * Bitmap. getModifiedUrl joins url and keyMod, and isWithoutMask looks only at maskId, so setting
 * a mask Bitmap alone leaves it returning true.
 */
package com.belnonix.model.local;

import android.graphics.Bitmap;

public class ImageLoadInput {
    public final static int DEFAULT_ID = -1;
    public final static String DEFAULT_STRING = "";

    private String url = DEFAULT_STRING;
    private String keyMod = DEFAULT_STRING;
    private int maskId = DEFAULT_ID;
    private Bitmap mask;

    public Bitmap getMask() {
        return mask;
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
    }

    /**
     * Plain concatenation: for example, url "a.png" with keyMod "_x" gives "a.png_x". A field set
     * to null is appended as the text null.
     */
    public String getModifiedUrl() {
        return url + keyMod;
    }

    public boolean isWithoutMask() {
        return maskId == DEFAULT_ID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKeyMod() {
        return keyMod;
    }

    public void setKeyMod(String keyMod) {
        this.keyMod = keyMod;
    }

    public int getMaskId() {
        return maskId;
    }

    public void setMaskId(int maskId) {
        this.maskId = maskId;
    }
}
