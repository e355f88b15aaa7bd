/*
 * Completion result holding the invoice id and client secret produced by a payment creation step,
 * for the listener that continues the payment.
 */
package com.belnonix.model.results;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class PaymentCreateResult extends SimpleCompleteResult {

    private String invoiceId;
    private String clientSecret;

    public PaymentCreateResult(String description, String invoiceId, String clientSecret) {
        super(description);
        this.invoiceId = invoiceId;
        this.clientSecret = clientSecret;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    /**
     * Unlike the other result types here, both fields have setters, so a holder can overwrite them
     * after construction and later readers see the new values.
     */
    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}
