package com.belnonix.model.api.communication;

public class GetPriceResponse extends SimpleResponse {

    /**
     * Primitive, so it reads 0 when no value was set.
     */
    private int countOf;

    public int getCountOf() {
        return countOf;
    }

    public void setCountOf(int countOf) {
        this.countOf = countOf;
    }
}
