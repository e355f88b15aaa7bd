package com.belnonix.model.api;

/**
 * One message of a chat. textIdx tells its kind ("msg" for text, "friends" for an invitation);
 * pattern holds the chattycoin id when one was sent.
 */
public class ChatMessage {

    private String id;
    private String sendby;
    private String content;
    private String textVal;
    private String textIdx;
    /**
     * In the API date format yyyy-MM-dd HH:mm:ss.
     */
    private String date;
    private String picture;
    private String pattern;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSendby() {
        return sendby;
    }

    public void setSendby(String sendby) {
        this.sendby = sendby;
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

    public String getTextIdx() {
        return textIdx;
    }

    public void setTextIdx(String textIdx) {
        this.textIdx = textIdx;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
