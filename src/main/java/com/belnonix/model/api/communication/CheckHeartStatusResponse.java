package com.belnonix.model.api.communication;

public class CheckHeartStatusResponse extends SimpleResponse {

    /**
     * One of "yes", "no", "never" or "fake".
     */
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
