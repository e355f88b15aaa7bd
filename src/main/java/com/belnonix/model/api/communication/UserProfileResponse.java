/*
 * Collects a user's RawUser, RawStatistics, credits, two ProfilePicture fields and a firstLogin
 * flag on top of SimpleResponse, and each accessor just reads or writes its field.
 */
package com.belnonix.model.api.communication;

import com.belnonix.model.api.ProfilePicture;
import com.belnonix.model.api.raw.RawStatistics;
import com.belnonix.model.api.raw.RawUser;

public class UserProfileResponse extends SimpleResponse {

    private RawUser user;
    private RawStatistics statistics;
    /**
     * Credits is a String here, as in CoinsResponse, so callers must parse it if they need a
     * number.
     */
    private String credits;
    /**
     * profilpic and pictures share the ProfilePicture type, so only the field name tells them
     * apart.
     */
    private ProfilePicture profilpic;
    private ProfilePicture pictures;
    /**
     * It is a primitive boolean, so it reads false until set.
     */
    private boolean firstLogin;

    public RawUser getUser() {
        return user;
    }

    public void setUser(RawUser user) {
        this.user = user;
    }

    public RawStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(RawStatistics statistics) {
        this.statistics = statistics;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public ProfilePicture getProfilpic() {
        return profilpic;
    }

    public void setProfilpic(ProfilePicture profilpic) {
        this.profilpic = profilpic;
    }

    public ProfilePicture getPictures() {
        return pictures;
    }

    public void setPictures(ProfilePicture pictures) {
        this.pictures = pictures;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
}
