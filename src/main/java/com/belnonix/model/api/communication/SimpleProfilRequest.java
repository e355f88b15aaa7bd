/*
 * Wraps one profil_id string behind a getter and setter, and it stays null until set.
 */
package com.belnonix.model.api.communication;

public class SimpleProfilRequest {

    private String profil_id;

    public String getProfil_id() {
        return profil_id;
    }

    public void setProfil_id(String profil_id) {
        this.profil_id = profil_id;
    }
}
