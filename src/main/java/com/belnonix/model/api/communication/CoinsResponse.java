/*
 * Adds credits to SimpleResponse as a String rather than a number, so callers must parse it
 * themselves.
 */
package com.belnonix.model.api.communication;

public class CoinsResponse extends SimpleResponse {

    private String credits;

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }
}
