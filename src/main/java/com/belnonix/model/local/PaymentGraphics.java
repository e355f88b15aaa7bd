/*
 * Three parallel lookup tables of int constants with eight entries each, where a position in one
 * table matches the same position in the others.
 */
package com.belnonix.model.local;

public class PaymentGraphics {

    /**
     * Position 0 holds 0 in all three arrays, so the real entries run from position 1 to 7.
     */
    public static final int[] panels = {0,
            2131230853,
            2131230824,
            2131230850,
            2131230831,
            2131230841,
            2131230847,
            2131230828
    };

    public static final int[] icons = {0,
            2131230852,
            2131230823,
            2131230849,
            2131230830,
            2131230843,
            2131230846,
            2131230826
    };

    public static final int[] prices = {0,
            2131230854,
            2131230825,
            2131230851,
            2131230832,
            2131230842,
            2131230848,
            2131230829
    };
}
