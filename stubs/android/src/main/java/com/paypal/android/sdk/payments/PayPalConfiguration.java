// Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), written from the app's calls.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which PayPal environment and client id to use; set builder-style, carried in an Intent extra.
 */
public final class PayPalConfiguration implements Parcelable {

    /**
     * Only the no-network and sandbox environments are declared; the SDK also has
     * ENVIRONMENT_PRODUCTION, absent here.
     */
    public static final String ENVIRONMENT_NO_NETWORK = "mock";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    private String environment;
    private String clientId;

    public PayPalConfiguration() {
    }

    private PayPalConfiguration(Parcel in) {
        environment = in.readString();
        clientId = in.readString();
    }

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(environment);
        dest.writeString(clientId);
    }

    public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel in) {
            return new PayPalConfiguration(in);
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };
}
