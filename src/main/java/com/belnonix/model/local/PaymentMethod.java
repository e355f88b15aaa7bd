/*
 * Fixed string identifiers for six payment methods, exposed as public constants with no instances
 * or behaviour.
 */
package com.belnonix.model.local;

public class PaymentMethod {
    public final static String STRIPE = "stripe";
    public final static String SOFORT = "sofortueberweisung";
    public final static String CLICK_AND_BUY = "clickandbuy";
    public final static String PAYPAL = "paypal";
    public final static String VORKASSE = "vorkasse";
    public final static String PAYSAFE = "paysafe";
}
