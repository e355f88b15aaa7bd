/*
 * Carries paymentProvider and package_id strings, and PaymentCreateRequest holds the same values
 * but names the provider field provider.
 */
package com.belnonix.model.api.communication;

public class StartPaymentRequest {

    private String paymentProvider;
    private String package_id;

    public String getPaymentProvider() {
        return paymentProvider;
    }

    public void setPaymentProvider(String paymentProvider) {
        this.paymentProvider = paymentProvider;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }
}
