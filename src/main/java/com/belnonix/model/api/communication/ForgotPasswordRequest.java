/*
 * Holds one e-mail address as text, stored as given with no check.
 */
package com.belnonix.model.api.communication;

public class ForgotPasswordRequest {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
