/*
 * Names a contact by contact_id and gives a picture size, both strings that are not checked here
 * and stay null until set.
 */
package com.belnonix.model.api.communication;

public class PictureRequest {

    private String contact_id;

    private String size;

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
