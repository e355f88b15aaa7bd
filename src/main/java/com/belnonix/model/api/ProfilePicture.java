package com.belnonix.model.api;

/**
 * Paths of one profile picture: profil is the avatar size, hd the large one.
 */
public class ProfilePicture {

    private String profil;
    private String hd;

    public String getProfil() {
        return profil;
    }

    public void setProfil(String profil) {
        this.profil = profil;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }
}
