/*
 * Holds one picture: a file name, an id and a chosen marker as Strings, plus a boolean
 * friends-only flag, with plain accessors.
 */
package com.belnonix.model.api.raw;

public class RawPicture {
    private String filename;
    private String pic_id;
    /**
     * choosed is a String while Picture keeps chosen as a boolean, so this class gives no true or
     * false reading of it.
     */
    private String choosed;
    private boolean friendsonly;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPic_id() {
        return pic_id;
    }

    public void setPic_id(String pic_id) {
        this.pic_id = pic_id;
    }

    public String getChoosed() {
        return choosed;
    }

    public void setChoosed(String choosed) {
        this.choosed = choosed;
    }

    public boolean isFriendsonly() {
        return friendsonly;
    }

    public void setFriendsonly(boolean friendsonly) {
        this.friendsonly = friendsonly;
    }
}
