package com.belnonix.controller.buycoins.commands;

import android.app.Activity;

import com.belnonix.utils.GooglePayUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.WalletConstants;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

/**
 * Asks Google Pay whether it can pay with a card. Only a yes is reported: GOOGLE_PAY_AVAILABLE to
 * the activity, which must be an OnSimpleCompleteListener. A no or a failure stays silent.
 */
public class ValidateGooglePayCommand {
    public static final String GOOGLE_PAY_AVAILABLE = "GooglePayAvailable";

    public void execute(Activity activity, GooglePayUtil googlePayUtil) {
        final OnSimpleCompleteListener handlers = (OnSimpleCompleteListener) activity;

        IsReadyToPayRequest request = IsReadyToPayRequest.newBuilder()
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                .build();

        googlePayUtil.getPaymentsClient().isReadyToPay(request).addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful() && Boolean.TRUE.equals(task.getResult()))
                    handlers.onComplete(new SimpleCompleteResult(GOOGLE_PAY_AVAILABLE));
            }
        });
    }
}
