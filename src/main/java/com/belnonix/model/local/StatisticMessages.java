/*
 * Holds the same three counters as RawStatisticMessages, all as ints, so ins and outs must be
 * converted from their strings before they are set. A counter that is never set reads 0.
 */
package com.belnonix.model.local;

/**
 * Int counterpart of RawStatisticMessages.
 */
public class StatisticMessages {

    private int ins;
    private int outs;
    private int gesamt;

    public int getIns() {
        return ins;
    }

    public void setIns(int ins) {
        this.ins = ins;
    }

    public int getOuts() {
        return outs;
    }

    public void setOuts(int outs) {
        this.outs = outs;
    }

    public int getGesamt() {
        return gesamt;
    }

    public void setGesamt(int gesamt) {
        this.gesamt = gesamt;
    }
}
