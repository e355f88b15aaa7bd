// Stand-in for the Stripe Android SDK (com.stripe.android), written from the app's calls.
package com.stripe.android.model;

import android.net.Uri;

/**
 * A payment intent as the stand-in Stripe answers it: its status, and the URL of a further
 * authentication step (null: there is none).
 */
public class PaymentIntent {

    public static final String STATUS_REQUIRES_PAYMENT_METHOD = "requires_payment_method";

    private final String status;
    private final Uri redirectUrl;

    public PaymentIntent(String status, Uri redirectUrl) {
        this.status = status;
        this.redirectUrl = redirectUrl;
    }

    public String getStatus() {
        return status;
    }

    public Uri getRedirectUrl() {
        return redirectUrl;
    }
}
