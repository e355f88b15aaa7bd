package com.belnonix.model.api.communication;

public class CaptchaResponse extends SimpleResponse {

    private CaptchaResponseOutput formdata;
    /**
     * Session of the captcha; the registration is posted with it as PHPSESSID.
     */
    private String session_id;

    public CaptchaResponseOutput getFormdata() {
        return formdata;
    }

    public void setFormdata(CaptchaResponseOutput formdata) {
        this.formdata = formdata;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
