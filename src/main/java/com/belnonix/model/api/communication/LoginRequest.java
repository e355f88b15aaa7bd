/*
 * Holds the login name and password as plain strings. Nothing is validated or transformed here,
 * and both stay null until set.
 */
package com.belnonix.model.api.communication;

public class LoginRequest {

    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
