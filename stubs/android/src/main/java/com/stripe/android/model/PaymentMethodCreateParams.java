// Stand-in for the Stripe Android SDK (com.stripe.android), written from the app's calls.
package com.stripe.android.model;

/**
 * A card payment method, made from a card token.
 */
public class PaymentMethodCreateParams {

    private final Card card;
    private final Object billingDetails;

    private PaymentMethodCreateParams(Card card, Object billingDetails) {
        this.card = card;
        this.billingDetails = billingDetails;
    }

    /**
     * @param billingDetails the customer's billing details; the app passes null
     */
    public static PaymentMethodCreateParams create(Card card, Object billingDetails) {
        return new PaymentMethodCreateParams(card, billingDetails);
    }

    public static class Card {

        private final String token;

        private Card(String token) {
            this.token = token;
        }

        public static Card create(String token) {
            return new Card(token);
        }
    }
}
