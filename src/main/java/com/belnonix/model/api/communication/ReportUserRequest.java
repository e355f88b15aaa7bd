/*
 * Adds the report's own fields to SendingDialogRequest, all as plain strings stored as given.
 */
package com.belnonix.model.api.communication;

/**
 * A report about a member. The ids inherited from SendingDialogRequest stay null and are not
 * sent.
 */
public class ReportUserRequest extends SendingDialogRequest {

    /**
     * relatesTo and category are free strings; no fixed set of values is enforced here.
     */
    private String relatesTo;
    private String category;
    private String message;
    /**
     * login and password belong to this class itself; both stay null unless set and are stored
     * unchanged.
     */
    private String login;
    private String password;

    public String getRelatesTo() {
        return relatesTo;
    }

    public void setRelatesTo(String relatesTo) {
        this.relatesTo = relatesTo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
