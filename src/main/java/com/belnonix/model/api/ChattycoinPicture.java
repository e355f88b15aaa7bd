package com.belnonix.model.api;

/**
 * A chattycoin: its id is sent with a chat message, picture is the image path.
 */
public class ChattycoinPicture {

    private String id;
    private String picture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
