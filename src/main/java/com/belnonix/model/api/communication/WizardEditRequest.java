package com.belnonix.model.api.communication;

/**
 * Appearance values are the codes of the *_ids arrays; fields left empty stay null and are
 * not sent.
 */
public class WizardEditRequest {

    private String hairColor;
    private String eyeColor;
    private String skinColor;
    private String size;
    private String weight;
    private String profiltext;
    private String firstname;
    private String forename;
    private String street;
    private String telefonnumber;

    public String getHairColor() {
        return hairColor;
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public String getSkinColor() {
        return skinColor;
    }

    public void setSkinColor(String skinColor) {
        this.skinColor = skinColor;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getProfiltext() {
        return profiltext;
    }

    public void setProfiltext(String profiltext) {
        this.profiltext = profiltext;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getForename() {
        return forename;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getTelefonnumber() {
        return telefonnumber;
    }

    public void setTelefonnumber(String telefonnumber) {
        this.telefonnumber = telefonnumber;
    }
}
