/*
 * Splits messages into three MessageResponseInput groups, new, read and answered, on top of
 * SimpleResponse.
 */
package com.belnonix.model.api.communication;

import com.google.gson.annotations.SerializedName;

public class MessageResponse extends SimpleResponse {

    /**
     * Gson reads and writes this field under the JSON key "new", which is a Java keyword and
     * cannot be used as a field name.
     */
    @SerializedName("new")
    private MessageResponseInput messagesNew;
    /**
     * Renaming these fields leaves their JSON keys unchanged, because the annotations fix the
     * keys.
     */
    @SerializedName("read")
    private MessageResponseInput messagesRead;
    @SerializedName("answered")
    private MessageResponseInput messagesAnswered;

    public MessageResponseInput getMessagesNew() {
        return messagesNew;
    }

    public void setMessagesNew(MessageResponseInput messagesNew) {
        this.messagesNew = messagesNew;
    }

    public MessageResponseInput getMessagesAnswered() {
        return messagesAnswered;
    }

    public void setMessagesAnswered(MessageResponseInput messagesAnswered) {
        this.messagesAnswered = messagesAnswered;
    }

    public MessageResponseInput getMessagesRead() {
        return messagesRead;
    }

    public void setMessagesRead(MessageResponseInput messagesRead) {
        this.messagesRead = messagesRead;
    }
}
