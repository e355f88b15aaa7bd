/*
 * Carries one message id as a string under the field msg_id, null until set.
 */
package com.belnonix.model.api.communication;

public class SimpleMessageRequest {

    private String msg_id;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }
}
