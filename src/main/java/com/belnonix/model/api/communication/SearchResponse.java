package com.belnonix.model.api.communication;

import com.belnonix.model.api.raw.RawContact;

import java.util.List;

/**
 * Search hits. The JSON key is "user" although it holds a list.
 */
public class SearchResponse extends SimpleResponse {

    private List<RawContact> user;

    public List<RawContact> getUser() {
        return user;
    }

    public void setUser(List<RawContact> user) {
        this.user = user;
    }
}
