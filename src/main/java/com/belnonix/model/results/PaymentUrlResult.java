/*
 * Completion result wrapping one PaymentUrl object, set in the constructor and exposed only
 * through a getter, alongside the description passed to SimpleCompleteResult.
 */
package com.belnonix.model.results;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class PaymentUrlResult extends SimpleCompleteResult {
    private PaymentUrl paymentUrl;

    public PaymentUrlResult(String description, PaymentUrl paymentUrl) {
        super(description);
        this.paymentUrl = paymentUrl;
    }

    public PaymentUrl getPaymentUrl() {
        return paymentUrl;
    }
}
