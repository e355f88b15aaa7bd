package com.belnonix.model.api.communication;

public class CheckInvitationStatusResponse extends SimpleResponse {

    /**
     * One of "yes", "no" or "send".
     */
    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
