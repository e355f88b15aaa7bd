/*
 * Pairs an invoice id with a provider string. Both are kept as given, and neither is checked
 * against the other here.
 */
package com.belnonix.model.api.communication;

public class PaymentVerifyRequest {

    private String invoice_id;
    private String provider;

    public String getInvoice_id() {
        return invoice_id;
    }

    public void setInvoice_id(String invoice_id) {
        this.invoice_id = invoice_id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
