/*
 * Holds every value a new registration needs, all as strings: the birth date split into three
 * parts, two password entries, agb and the captcha answer. The class only stores what it is given
 * and compares nothing, so matching the two passwords or checking that day, month and year form a
 * real date is left to the caller.
 */
package com.belnonix.model.api.communication;

/**
 * Both registration steps fill this one request. session_id comes from the captcha reply.
 */
public class RegisterRequest {

    private String name;
    private String gender;
    private String wishGender;
    private String plz;
    private String countryCode;
    /**
     * Day, month and year are separate strings rather than one date, so each keeps exactly the
     * form the caller sets, for example "05" or "5", and nothing here pads or parses them.
     */
    private String day;
    private String month;
    private String year;
    private String email;
    /**
     * password and password2 are independent fields, and nothing here makes them agree.
     */
    private String password;
    private String password2;
    private String coupon;
    /**
     * agb is kept as a string, not a boolean, so it holds whatever value the caller writes.
     */
    private String agb;
    /**
     * captchaResult should hold the answer to the captcha whose reply supplied session_id below,
     * since the two are set separately and nothing here ties them together.
     */
    private String captchaResult;
    private String session_id;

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

    public String getWishGender() {
        return wishGender;
    }

    public void setWishGender(String wishGender) {
        this.wishGender = wishGender;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getAgb() {
        return agb;
    }

    public void setAgb(String agb) {
        this.agb = agb;
    }

    public String getCaptchaResult() {
        return captchaResult;
    }

    public void setCaptchaResult(String captchaResult) {
        this.captchaResult = captchaResult;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
