/*
 * Adds to SimplePushResponse a single data field holding a MessagePushResponseOutput, with a plain
 * getter and setter.
 */
package com.belnonix.model.api.push;

public class MessagePushResponse extends SimplePushResponse {
    private MessagePushResponseOutput data;

    public MessagePushResponseOutput getData() {
        return this.data;
    }

    public void setData(MessagePushResponseOutput data) {
        this.data = data;
    }
}
