/*
 * Carries one gift_id preset to GIFT_DEFAULT_ID, so a new request that never calls setGift_id
 * keeps "1".
 */
package com.belnonix.model.api.communication;

public class GetPriceRequest {

    public static final String GIFT_DEFAULT_ID = "1";

    private String gift_id = GIFT_DEFAULT_ID;

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }
}
