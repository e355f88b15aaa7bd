package com.belnonix.model.api.push;

/**
 * Push content with only its type code ("4" invite, "5"/"6" friend accepted or declined, "10"
 * coins, "11" heart, anything else a message). The type stays null when the push has none.
 */
public class SimplePushResponse {
    private String type;

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
