/*
 * Carries a contact id, a first_id and a length, all as strings, for a chat request.
 */
package com.belnonix.model.api.communication;

import com.belnonix.core.managers.ContactManager;

public class ChatRequest {

    private String contact_id;
    private String first_id;
    /**
     * Defaults to the decimal string of ContactManager.MAX_CHAT_MESSAGES_AMOUNT, taken at
     * construction, so a constant of 50 yields "50" unless setLength replaces it.
     */
    private String length = Integer.toString(ContactManager.MAX_CHAT_MESSAGES_AMOUNT);

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getFirst_id() {
        return first_id;
    }

    public void setFirst_id(String first_id) {
        this.first_id = first_id;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

}
