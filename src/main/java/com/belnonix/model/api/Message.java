/*
 * Plain holder that an inbox reply is read into, one per conversation. It does no parsing or
 * conversion, so every number, flag and name arrives and leaves as the text the server sent, and a
 * field the reply lacks stays null until a setter fills it.
 */
package com.belnonix.model.api;

import java.util.List;

/**
 * One conversation of the inbox: the sender's data and the last message. Counters and times
 * stay strings (ungelesen is the number of unread messages, timestamp a number as text).
 */
public class Message {

    private String sendby;
    private String name;
    private String gender;
    /**
     * Online state is kept as text, and no boolean is derived here, so callers compare the string
     * themselves.
     */
    private String loggedIn;
    /**
     * The name keeps its underscore as it stands, and the getter and setter repeat it.
     */
    private String geodb_parent;
    private String ungelesen;
    private String content;
    private String textVal;
    /**
     * In the API date format yyyy-MM-dd HH:mm:ss.
     */
    private String date;
    private String timestamp;
    private String picture;
    /**
     * Separate from the single picture path above: a list of MessagePicture entries, each of whose
     * profil may be null, and the list itself is null while unset.
     */
    private List<MessagePicture> pictures;

    public String getSendby() {
        return sendby;
    }

    public void setSendby(String sendby) {
        this.sendby = sendby;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(String loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getGeodb_parent() {
        return geodb_parent;
    }

    public void setGeodb_parent(String geodb_parent) {
        this.geodb_parent = geodb_parent;
    }

    public String getUngelesen() {
        return ungelesen;
    }

    public void setUngelesen(String ungelesen) {
        this.ungelesen = ungelesen;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTextVal() {
        return textVal;
    }

    public void setTextVal(String textVal) {
        this.textVal = textVal;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this object.
     */
    public List<MessagePicture> getPictures() {
        return pictures;
    }

    public void setPictures(List<MessagePicture> pictures) {
        this.pictures = pictures;
    }
}
