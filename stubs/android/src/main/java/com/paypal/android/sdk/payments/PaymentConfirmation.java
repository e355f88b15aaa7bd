// Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), written from the app's calls.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What PayPal's payment screen returns after a payment (EXTRA_RESULT_CONFIRMATION). The stand-in
 * screen never takes a payment, so it never returns one.
 */
public class PaymentConfirmation implements Parcelable {

    private final ProofOfPayment proofOfPayment;

    private PaymentConfirmation(Parcel in) {
        proofOfPayment = new ProofOfPayment(in.readString());
    }

    public ProofOfPayment getProofOfPayment() {
        return proofOfPayment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(proofOfPayment.getPaymentId());
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in);
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
