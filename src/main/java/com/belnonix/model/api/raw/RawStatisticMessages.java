package com.belnonix.model.api.raw;

/**
 * Message counters of the own statistics: ins and outs are strings, only the total gesamt is
 * an int.
 */
public class RawStatisticMessages {

    private String ins;
    private String outs;
    private int gesamt;

    public String getIns() {
        return ins;
    }

    public void setIns(String ins) {
        this.ins = ins;
    }

    public String getOuts() {
        return outs;
    }

    public void setOuts(String outs) {
        this.outs = outs;
    }

    public int getGesamt() {
        return gesamt;
    }

    public void setGesamt(int gesamt) {
        this.gesamt = gesamt;
    }
}
