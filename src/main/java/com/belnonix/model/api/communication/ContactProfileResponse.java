/*
 * Bundles a contact's RawUser, RawContactStatistics and ProfilePicture on top of SimpleResponse,
 * and each field is a plain reference that stays null until its setter is called.
 */
package com.belnonix.model.api.communication;

import com.belnonix.model.api.ProfilePicture;
import com.belnonix.model.api.raw.RawContactStatistics;
import com.belnonix.model.api.raw.RawUser;

public class ContactProfileResponse extends SimpleResponse {

    private RawUser user;
    private RawContactStatistics statistics;
    /**
     * The name is plural, but the type is one ProfilePicture object, not a list.
     */
    private ProfilePicture pictures;

    public RawUser getUser() {
        return user;
    }

    public void setUser(RawUser user) {
        this.user = user;
    }

    public RawContactStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(RawContactStatistics statistics) {
        this.statistics = statistics;
    }

    public ProfilePicture getPictures() {
        return pictures;
    }

    public void setPictures(ProfilePicture pictures) {
        this.pictures = pictures;
    }
}
