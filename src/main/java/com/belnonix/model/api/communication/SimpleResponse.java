package com.belnonix.model.api.communication;

/**
 * Fields every reply carries. result is primitive, so a reply without it reads false and counts
 * as an error.
 */
public class SimpleResponse {

    private boolean result;
    private String error;
    private String code;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
