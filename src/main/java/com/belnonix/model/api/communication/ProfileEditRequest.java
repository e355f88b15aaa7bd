/*
 * Holds the editable profile values, all as strings, so size and weight travel as text.
 * WizardEditRequest extends this class, and its sender posts the String fields of this class too,
 * so a String field added here is sent by the wizard as well.
 */
package com.belnonix.model.api.communication;

/**
 * Appearance values are the codes of the *_ids arrays; null values are not sent.
 */
public class ProfileEditRequest {

    private String hairColor;
    private String eyeColor;
    private String skinColor;
    /**
     * Size and weight are plain strings, so any unit or range check must happen before the setters
     * are called.
     */
    private String size;
    private String weight;
    private String profiltext;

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
}
