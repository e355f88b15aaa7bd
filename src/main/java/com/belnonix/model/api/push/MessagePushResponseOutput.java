package com.belnonix.model.api.push;

/**
 * The data part of a push: the id of the contact it is about, null when the push has none.
 */
public class MessagePushResponseOutput {
    private String contactId;

    public String getContactId() {
        return this.contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
