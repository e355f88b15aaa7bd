// Stand-in for Google Play services (com.google.android.gms), written from the app's calls.
package com.google.android.gms.wallet;

import android.content.Intent;

import java.io.Serializable;

/**
 * What a finished payment sheet returns. The stand-ins have no payment sheet, so no result Intent
 * ever carries one and getFromIntent answers null.
 */
public final class PaymentData implements Serializable {

    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final PaymentMethodToken paymentMethodToken;

    PaymentData(PaymentMethodToken paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    public static PaymentData getFromIntent(Intent data) {
        if (data == null)
            return null;
        return (PaymentData) data.getSerializableExtra(EXTRA_PAYMENT_DATA);
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }
}
