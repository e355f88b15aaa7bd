/*
 * Holds one capturefile string, and unlike most responses here it does not extend SimpleResponse.
 */
package com.belnonix.model.api.communication;

public class CaptchaResponseOutput {

    private String capturefile;

    public String getCapturefile() {
        return capturefile;
    }

    public void setCapturefile(String capturefile) {
        this.capturefile = capturefile;
    }
}
