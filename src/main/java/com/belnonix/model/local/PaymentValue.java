/*
 * Names seven payment tiers as the numbers 1 to 7 and maps each one to an amount through
 * paymentMoneyAmount.
 */
package com.belnonix.model.local;

public class PaymentValue {
    public final static String CURRENCY = "EUR";
    public final static int TEST = 1;
    public final static int BRONZE = 2;
    public final static int SILVER = 3;
    public final static int GOLD = 4;
    public final static int PLATINIUM = 5;
    public final static int RUBIN = 6;
    public final static int DIAMOND = 7;

    /**
     * Indexed by tier constant, with index 0 set to 0; for example, paymentMoneyAmount[SILVER]
     * gives 30.
     */
    public final static int[] paymentMoneyAmount = {
            0,
            10,
            25,
            30,
            50,
            100,
            200,
            500
    };
}
