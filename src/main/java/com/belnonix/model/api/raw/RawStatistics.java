/*
 * Groups account-wide counts as mutable fields: visitors is an int, the eight other counts are
 * Strings, and message figures sit in a nested RawStatisticMessages object. Nothing is parsed or
 * validated, so each value comes back exactly as it was set.
 */
package com.belnonix.model.api.raw;

public class RawStatistics {
    /**
     * This is the only int counter here. It defaults to 0 when never set, whereas the String
     * counts default to null.
     */
    private int visitors;
    private String favorites;
    private String pictures;
    private String friends;
    private String kisses;
    private String nudges;
    private String presents;
    private String cards;
    private String hearts;

    /**
     * This nested object stays null until setMessages is called. getMessages does not create one,
     * so callers must check for null.
     */
    private RawStatisticMessages messages;

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    public String getFavorites() {
        return favorites;
    }

    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getFriends() {
        return friends;
    }

    public void setFriends(String friends) {
        this.friends = friends;
    }

    public String getKisses() {
        return kisses;
    }

    public void setKisses(String kisses) {
        this.kisses = kisses;
    }

    public String getNudges() {
        return nudges;
    }

    public void setNudges(String nudges) {
        this.nudges = nudges;
    }

    public String getPresents() {
        return presents;
    }

    public void setPresents(String presents) {
        this.presents = presents;
    }

    public String getCards() {
        return cards;
    }

    public void setCards(String cards) {
        this.cards = cards;
    }

    public RawStatisticMessages getMessages() {
        return messages;
    }

    public void setMessages(RawStatisticMessages messages) {
        this.messages = messages;
    }

    public String getHearts() {
        return hearts;
    }

    public void setHearts(String hearts) {
        this.hearts = hearts;
    }
}
