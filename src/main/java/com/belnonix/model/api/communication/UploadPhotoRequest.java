/*
 * The image must already be encoded before setPicture is called; this class neither encodes it nor
 * checks it.
 */
package com.belnonix.model.api.communication;

public class UploadPhotoRequest {

    /**
     * The JPEG as Base64 text.
     */
    private String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
