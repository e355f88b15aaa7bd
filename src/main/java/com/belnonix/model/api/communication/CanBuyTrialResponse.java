/*
 * Adds a single canbuy flag to SimpleResponse, and as a primitive boolean it reads false until
 * set.
 */
package com.belnonix.model.api.communication;

public class CanBuyTrialResponse extends SimpleResponse {

    private boolean canbuy;

    public boolean isCanbuy() {
        return canbuy;
    }

    public void setCanbuy(boolean canbuy) {
        this.canbuy = canbuy;
    }
}
