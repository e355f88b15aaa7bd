// Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), written from the app's calls.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * One payment to ask PayPal for: amount, currency code, description and intent (e.g. a sale).
 */
public final class PayPalPayment implements Parcelable {

    /**
     * Only the sale intent exists here; the SDK also defines PAYMENT_INTENT_AUTHORIZE and
     * PAYMENT_INTENT_ORDER.
     */
    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal amount;
    private final String currencyCode;
    private final String shortDescription;
    private final String paymentIntent;

    /**
     * Nothing is checked; the SDK's isProcessable test of amount and currency is absent.
     */
    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }

    private PayPalPayment(Parcel in) {
        amount = new BigDecimal(in.readString());
        currencyCode = in.readString();
        shortDescription = in.readString();
        paymentIntent = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount.toString());
        dest.writeString(currencyCode);
        dest.writeString(shortDescription);
        dest.writeString(paymentIntent);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            return new PayPalPayment(in);
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
