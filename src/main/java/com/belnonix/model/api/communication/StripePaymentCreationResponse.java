/*
 * Adds client_secret and invoice_id strings to SimpleResponse, and both are stored as given and
 * stay null until set.
 */
package com.belnonix.model.api.communication;

public class StripePaymentCreationResponse extends SimpleResponse {

    private String client_secret;
    private String invoice_id;

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public String getInvoice_id() {
        return invoice_id;
    }

    public void setInvoice_id(String invoice_id) {
        this.invoice_id = invoice_id;
    }
}
