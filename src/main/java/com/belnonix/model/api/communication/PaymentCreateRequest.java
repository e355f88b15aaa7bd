/*
 * Carries a package id and a provider, both strings, and StartPaymentRequest holds the same two
 * values but names the provider paymentProvider.
 */
package com.belnonix.model.api.communication;

public class PaymentCreateRequest {

    private String package_id;
    private String provider;

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
