/*
 * Carries six per-contact counts as Strings, stored and returned unchanged with no parsing or
 * checks, so an unset field stays null.
 */
package com.belnonix.model.api.raw;

public class RawContactStatistics {
    /**
     * Like every field here, friends may hold any text, so a caller converting it to a number must
     * handle failure.
     */
    private String friends;
    /**
     * myheart and hisheart are separate fields with their own setters, and setting one leaves the
     * other unchanged.
     */
    private String myheart;
    private String hisheart;
    private String favorite;
    private String messages;
    private String gifts;

    public String getFriends() {
        return friends;
    }

    public void setFriends(String friends) {
        this.friends = friends;
    }

    public String getMyheart() {
        return myheart;
    }

    public void setMyheart(String myheart) {
        this.myheart = myheart;
    }

    public String getHisheart() {
        return hisheart;
    }

    public void setHisheart(String hisheart) {
        this.hisheart = hisheart;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public String getGifts() {
        return gifts;
    }

    public void setGifts(String gifts) {
        this.gifts = gifts;
    }
}
