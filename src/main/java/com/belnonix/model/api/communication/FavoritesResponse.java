/*
 * Carries favorites as RawContact entries plus an int length beside SimpleResponse, and the length
 * is a separate field, not derived from the list.
 */
package com.belnonix.model.api.communication;

import com.belnonix.model.api.raw.RawContact;

import java.util.List;

public class FavoritesResponse extends SimpleResponse {

    private List<RawContact> favorites;
    private int length;

    public List<RawContact> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<RawContact> favorites) {
        this.favorites = favorites;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
