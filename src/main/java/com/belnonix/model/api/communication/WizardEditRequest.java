package com.belnonix.model.api.communication;

/**
 * The profile edit plus the wizard's personal data; fields left empty stay null and are not sent
 * (the sender posts the String fields of this class and of its direct superclass).
 */
public class WizardEditRequest extends ProfileEditRequest {

    private String firstname;
    private String forename;
    private String street;
    private String telefonnumber;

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
