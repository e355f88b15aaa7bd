// Stand-in for the Stripe Android SDK (com.stripe.android), written from the app's calls.
package com.stripe.android.model;

/**
 * What confirming a payment intent sends: the payment method, the intent's client secret and the
 * URL the customer returns to.
 */
public class PaymentIntentParams {

    private final PaymentMethodCreateParams paymentMethodCreateParams;
    private final String clientSecret;
    private final String returnUrl;

    private PaymentIntentParams(PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret,
                                String returnUrl) {
        this.paymentMethodCreateParams = paymentMethodCreateParams;
        this.clientSecret = clientSecret;
        this.returnUrl = returnUrl;
    }

    public static PaymentIntentParams createConfirmPaymentIntentWithPaymentMethodCreateParams(
            PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret, String returnUrl) {
        return new PaymentIntentParams(paymentMethodCreateParams, clientSecret, returnUrl);
    }
}
