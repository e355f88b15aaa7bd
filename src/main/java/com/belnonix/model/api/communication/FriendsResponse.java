/*
 * Carries friends as RawContact entries plus an int length over SimpleResponse, and the length
 * starts at 0 and is not computed from the list.
 */
package com.belnonix.model.api.communication;

import com.belnonix.model.api.raw.RawContact;

import java.util.List;

public class FriendsResponse extends SimpleResponse {

    private List<RawContact> friends;
    private int length;

    public List<RawContact> getFriends() {
        return friends;
    }

    public void setFriends(List<RawContact> friends) {
        this.friends = friends;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
