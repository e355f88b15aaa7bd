package com.belnonix.model.api.communication;

public class SendChatRequest {

    private String sendto;
    private String message;
    private String subject;
    /**
     * "1" for a chat message, the present id for a gift.
     */
    private String typeOf;
    /**
     * Id of the chattycoin sent with the message, if any.
     */
    private String pattern;

    public String getSendto() {
        return sendto;
    }

    public void setSendto(String sendto) {
        this.sendto = sendto;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTypeOf() {
        return typeOf;
    }

    public void setTypeOf(String typeOf) {
        this.typeOf = typeOf;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
