/*
 * Groups three DashboardResponseOutput sections, mow, next and partner, under one SimpleResponse,
 * and each section is itself a SimpleResponse holding a RawContact list.
 */
package com.belnonix.model.api.communication;

public class DashboardResponse extends SimpleResponse {

    /**
     * All three fields share one type, so mixing them up still compiles.
     */
    private DashboardResponseOutput mow;
    private DashboardResponseOutput next;
    private DashboardResponseOutput partner;

    public DashboardResponseOutput getMow() {
        return mow;
    }

    public void setMow(DashboardResponseOutput mow) {
        this.mow = mow;
    }

    public DashboardResponseOutput getNext() {
        return next;
    }

    public void setNext(DashboardResponseOutput next) {
        this.next = next;
    }

    public DashboardResponseOutput getPartner() {
        return partner;
    }

    public void setPartner(DashboardResponseOutput partner) {
        this.partner = partner;
    }
}
