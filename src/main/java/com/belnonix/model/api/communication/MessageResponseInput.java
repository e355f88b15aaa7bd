package com.belnonix.model.api.communication;

import com.belnonix.model.api.Message;

import java.util.List;

/**
 * One inbox bucket of MessageResponse. Unlike the responses it has no SimpleResponse base.
 */
public class MessageResponseInput {

    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }
}
