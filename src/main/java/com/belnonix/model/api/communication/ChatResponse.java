package com.belnonix.model.api.communication;

import com.belnonix.model.api.ChatMessage;

import java.util.List;

public class ChatResponse extends SimpleResponse {

    /**
     * Null when the reply has no messages, e.g. after sending.
     */
    private List<ChatMessage> messages;

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }
}
