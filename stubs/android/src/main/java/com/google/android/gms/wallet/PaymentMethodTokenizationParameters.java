// Stand-in for Google Play services (com.google.android.gms), written from the app's calls.
package com.google.android.gms.wallet;

import android.os.Bundle;

/**
 * Keeps type and parameters with no getters, unlike the library class, so neither is read.
 */
public final class PaymentMethodTokenizationParameters {

    private int paymentMethodTokenizationType;
    private final Bundle parameters = new Bundle();

    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private final PaymentMethodTokenizationParameters params = new PaymentMethodTokenizationParameters();

        private Builder() {
        }

        public Builder setPaymentMethodTokenizationType(int type) {
            params.paymentMethodTokenizationType = type;
            return this;
        }

        public Builder addParameter(String name, String value) {
            params.parameters.putString(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return params;
        }
    }
}
