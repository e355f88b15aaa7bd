/*
 * Holds one password string, stored unchanged and null until it is set.
 */
package com.belnonix.model.api.communication;

public class DeleteUserRequest {

    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
