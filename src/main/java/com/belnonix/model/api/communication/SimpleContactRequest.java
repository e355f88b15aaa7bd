/*
 * Wraps one contact_id string behind a getter and setter, and it stays null until set.
 */
package com.belnonix.model.api.communication;

public class SimpleContactRequest {

    private String contact_id;

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }
}
