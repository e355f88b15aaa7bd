/*
 * Holds the same counts as RawStatistics, but every counter is an int, and message figures sit in
 * a nested StatisticMessages object. Fields are plain mutable values with no checks, so negative
 * or unset numbers pass through as given.
 */
package com.belnonix.model.local;

public class Statistics {
    /**
     * Every int here defaults to 0 when never set, so a 0 cannot be told apart from a missing
     * value.
     */
    private int visitors;
    private int favorites;
    private int pictures;
    private int friends;
    private int kisses;
    private int nudges;
    private int presents;
    private int cards;
    /**
     * Stays null until setMessages is called, and getMessages returns it as it is.
     */
    private StatisticMessages messages;
    private int hearts;

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getPictures() {
        return pictures;
    }

    public void setPictures(int pictures) {
        this.pictures = pictures;
    }

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public int getKisses() {
        return kisses;
    }

    public void setKisses(int kisses) {
        this.kisses = kisses;
    }

    public int getNudges() {
        return nudges;
    }

    public void setNudges(int nudges) {
        this.nudges = nudges;
    }

    public int getPresents() {
        return presents;
    }

    public void setPresents(int presents) {
        this.presents = presents;
    }

    public int getCards() {
        return cards;
    }

    public void setCards(int cards) {
        this.cards = cards;
    }

    public StatisticMessages getMessages() {
        return messages;
    }

    public void setMessages(StatisticMessages messages) {
        this.messages = messages;
    }

    public int getHearts() {
        return hearts;
    }

    public void setHearts(int hearts) {
        this.hearts = hearts;
    }
}
