/*
 * Mirror of a member profile reply with no logic. The getters and setters only pass the strings
 * through, so any parsing of age, size, weight or codes happens in the code that reads them, and
 * that code must allow for null on each one.
 */
package com.belnonix.model.api.raw;

/**
 * Own or another member's profile data as the server sends it: every value is a string, numbers
 * and codes included, and stays null when the reply leaves it out.
 */
public class RawUser {

    private String id;
    private String name;
    /**
     * age arrives as text next to birthday; nothing here derives one from the other or checks that
     * they match.
     */
    private String age;
    private String gender;
    private String plz;
    /**
     * loggedIn is text, as in Message, not a boolean.
     */
    private String loggedIn;
    /**
     * geodb_parent keeps its underscore, as in Message.
     */
    private String geodb_parent;
    /**
     * In the API date format yyyy-MM-dd HH:mm:ss.
     */
    private String birthday;
    /**
     * firstname, forename, street and telefonnumber share names and String type with
     * WizardEditRequest, so values read here can be set into that request one to one.
     */
    private String firstname;
    private String forename;
    /**
     * email has no field in ProfileEditRequest or WizardEditRequest, so it is read here but cannot
     * be posted back through them.
     */
    private String email;
    private String street;
    private String telefonnumber;
    /**
     * The appearance fields and profiltext share names and String type with ProfileEditRequest, so
     * an edit form can copy them across unchanged, codes included.
     */
    private String hairColor;
    private String eyeColor;
    private String skinColor;
    private String size;
    private String weight;
    private String profiltext;
    /**
     * sign has no counterpart in the edit requests either, so it is only read.
     */
    private String sign;

    /**
     * Every getter returns the stored string as it is, with no default for null.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(String loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getGeodb_parent() {
        return geodb_parent;
    }

    public void setGeodb_parent(String geodb_parent) {
        this.geodb_parent = geodb_parent;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
