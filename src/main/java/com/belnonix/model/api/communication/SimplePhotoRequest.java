/*
 * Wraps one pic_id string, which is null until setPic_id is called.
 */
package com.belnonix.model.api.communication;

public class SimplePhotoRequest {

    private String pic_id;

    public String getPic_id() {
        return pic_id;
    }

    public void setPic_id(String pic_id) {
        this.pic_id = pic_id;
    }
}
