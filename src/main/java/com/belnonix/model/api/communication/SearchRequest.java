/*
 * Gathers search filters, from loggedIn, gender and casual through name, an age range, plz,
 * distance, withPicture and geodb_parent, each kept as a String. The accessors only read and
 * write, with no parsing, defaults or checks, so an unset filter is null and a minAge larger than
 * maxAge passes through unchanged.
 */
package com.belnonix.model.api.communication;

public class SearchRequest {

    private String loggedIn;
    private String gender;
    private String casual;
    private String id; // user id
    private String name;
    /**
     * Ages are strings, so "18" and "30" are never compared as numbers here, and a value such as
     * "abc" is stored as it is.
     */
    private String minAge;
    private String maxAge;
    private String plz;
    private String distance;
    /**
     * Flags such as withPicture and loggedIn are strings, not booleans, so whoever reads them
     * decides which spellings count.
     */
    private String withPicture;
    private String geodb_parent;

    public String getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(String loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCasual() {
        return casual;
    }

    public void setCasual(String casual) {
        this.casual = casual;
    }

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

    public String getMinAge() {
        return minAge;
    }

    public void setMinAge(String minAge) {
        this.minAge = minAge;
    }

    public String getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(String maxAge) {
        this.maxAge = maxAge;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getWithPicture() {
        return withPicture;
    }

    public void setWithPicture(String withPicture) {
        this.withPicture = withPicture;
    }

    public String getGeodb_parent() {
        return geodb_parent;
    }

    public void setGeodb_parent(String geodb_parent) {
        this.geodb_parent = geodb_parent;
    }
}
