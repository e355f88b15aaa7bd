/*
 * Pairs an os string with a guid string; both are stored as given and null until set.
 */
package com.belnonix.model.api.communication;

public class RegistrationIdRequest {

    private String os;
    private String guid;

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
