/*
 * Holds one url string, null until set; nothing checks its form.
 */
package com.belnonix.model.results;

public class PaymentUrl {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
