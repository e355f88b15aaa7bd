// Stand-in for the Stripe Android SDK (com.stripe.android), written from the app's calls.
package com.stripe.android;

import android.content.Context;

/**
 * Holds the publishable key: "" until init sets one.
 */
public final class PaymentConfiguration {

    private static final PaymentConfiguration instance = new PaymentConfiguration();

    private String publishableKey = "";

    private PaymentConfiguration() {
    }

    public static PaymentConfiguration getInstance() {
        return instance;
    }

    public static void init(Context context, String publishableKey) {
        instance.publishableKey = publishableKey;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
