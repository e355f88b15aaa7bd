// Stand-in for the Stripe Android SDK (com.stripe.android), written from the app's calls.
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentIntentParams;

/**
 * Stripe without Stripe's servers: confirming a payment intent never takes money; the answer is
 * an intent that still needs a payment method.
 */
public class Stripe {

    private final Context context;

    public Stripe(Context context) {
        this.context = context;
    }

    public PaymentIntent confirmPaymentIntentSynchronous(PaymentIntentParams params, String publishableKey) {
        return new PaymentIntent(PaymentIntent.STATUS_REQUIRES_PAYMENT_METHOD, null);
    }
}
