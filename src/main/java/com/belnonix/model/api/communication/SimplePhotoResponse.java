/*
 * Adds an int pic_id to SimpleResponse, and it reads 0 until set.
 */
package com.belnonix.model.api.communication;

public class SimplePhotoResponse extends SimpleResponse {

    private int pic_id;

    public int getPic_id() {
        return pic_id;
    }

    public void setPic_id(int pic_id) {
        this.pic_id = pic_id;
    }
}
