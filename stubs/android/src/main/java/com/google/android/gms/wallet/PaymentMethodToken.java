// Stand-in for Google Play services (com.google.android.gms), written from the app's calls.
package com.google.android.gms.wallet;

import java.io.Serializable;

/**
 * The gateway's token inside PaymentData (never produced by the stand-ins).
 */
public final class PaymentMethodToken implements Serializable {

    private final String token;

    PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
