package com.belnonix.model.api.communication;

/**
 * Carries one contact id under the key sendto, as SendChatRequest does.
 */
public class SimpleSendToRequest {

    private String sendto;

    public String getSendTo() {
        return sendto;
    }

    public void setSendTo(String sendto) {
        this.sendto = sendto;
    }
}
