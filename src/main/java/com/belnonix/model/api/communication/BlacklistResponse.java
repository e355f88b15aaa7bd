/*
 * Carries a list of blacklisted RawContact entries and an int length on top of SimpleResponse. The
 * length is stored on its own, and nothing here keeps it equal to the list size.
 */
package com.belnonix.model.api.communication;

import com.belnonix.model.api.raw.RawContact;

import java.util.List;

public class BlacklistResponse extends SimpleResponse {

    private List<RawContact> blacklist;
    private int length;

    public List<RawContact> getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(List<RawContact> blacklist) {
        this.blacklist = blacklist;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
