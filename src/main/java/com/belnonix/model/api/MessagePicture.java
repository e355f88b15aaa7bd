package com.belnonix.model.api;

/**
 * Picture path of a message sender; null when the sender has none.
 */
public class MessagePicture {

    private String profil;

    public String getProfil() {
        return profil;
    }

    public void setProfil(String profil) {
        this.profil = profil;
    }
}
