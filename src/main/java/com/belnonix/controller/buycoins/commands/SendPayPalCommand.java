/*
 * Pays a package through the PayPal SDK. It extends LoadCommand, not HttpCommand, so it keeps its
 * own context, listener and dialog. execute builds the payment from PaymentValue and opens the SDK
 * screen. The activity hands the result to onActivityResult, which shows the slider and passes the
 * payment id to VerifyPaymentCommand with this object as listener. The verify's success and
 * failure come back to onComplete and onError, which close the slider and tell the caller's
 * listener.
 */
package com.belnonix.controller.buycoins.commands;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.belnonix.R;
import com.belnonix.controller.LoadCommand;
import com.belnonix.model.api.communication.PaymentVerifyRequest;
import com.belnonix.model.local.PaymentValue;
import com.google.inject.Inject;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import roboguice.inject.InjectResource;

/**
 * Pays a package with the PayPal SDK. execute opens the SDK's payment screen (request code
 * PAYPAL_REQUEST); the activity hands its result to onActivityResult. A confirmed payment is
 * verified on the server (provider "paypal") and reported as PAYPAL_SEND_COMPLETE. A cancel or any
 * failure ends in onError.
 */
public class SendPayPalCommand extends LoadCommand implements OnSimpleCompleteListener {
    public static final int PAYPAL_REQUEST = 987;
    public static final String PAYPAL_SEND_COMPLETE = "PayPalSendComplete";
    public static final String PAYPAL_SEND_ERROR = "PayPalSendError";

    // placeholder like the GCM sender id; the stand-in SDK works without network
    private static final String CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
    /**
     * Followed by the package number, e.g. package 3 gives "Coins package 3".
     */
    private static final String PAYMENT_DESCRIPTION = "Coins package ";

    @Inject
    protected VerifyPaymentCommand verifyPayment;
    @InjectResource(R.string.loading)
    protected String loading;

    private Context context;
    private OnSimpleCompleteListener handlers;
    private ProgressDialog dialog;

    /**
     * paymentValue must be a valid index into PaymentValue.paymentMoneyAmount; the amount is
     * charged in PaymentValue.CURRENCY.
     */
    public void execute(Activity activity, OnSimpleCompleteListener handlers, int paymentValue) {
        this.context = activity;
        this.handlers = handlers;

        PayPalConfiguration config = new PayPalConfiguration()
                .environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK)
                .clientId(CLIENT_ID);
        PayPalPayment payment = new PayPalPayment(new BigDecimal(PaymentValue.paymentMoneyAmount[paymentValue]),
                PaymentValue.CURRENCY, PAYMENT_DESCRIPTION + paymentValue, PayPalPayment.PAYMENT_INTENT_SALE);

        // The SDK's PaymentActivity, not the app's one of the same name.
        Intent intent = new Intent(activity, com.paypal.android.sdk.payments.PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT, payment);
        activity.startActivityForResult(intent, PAYPAL_REQUEST);
    }

    /**
     * requestCode is not checked, so the activity must pass only PAYPAL_REQUEST results. A cancel,
     * a missing intent or a missing confirmation extra ends in onError.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PaymentConfirmation confirmation = (resultCode == Activity.RESULT_OK && data != null)
                ? (PaymentConfirmation) data.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION)
                : null;
        if (confirmation == null) {
            onError(PAYPAL_SEND_ERROR, new Exception());
            return;
        }

        PaymentVerifyRequest request = new PaymentVerifyRequest();
        // The SDK's payment id goes to the server as the invoice id.
        request.setInvoice_id(confirmation.getProofOfPayment().getPaymentId());
        request.setProvider("paypal");
        // The slider covers only the server verify, since the SDK screen has closed by this point.
        dialog = setupSlider(loading, context);
        verifyPayment.execute(context, this, request);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // Only the verify's success is acted on; any other code and a null result are ignored.
        if (result != null && VerifyPaymentCommand.PAYMENT_VERIFY_COMPLETE.equals(result.getResultCode())) {
            dismissSlider(dialog);
            handlers.onComplete(new SimpleCompleteResult(PAYPAL_SEND_COMPLETE));
        }
    }

    @Override
    public void onError(String resultCode, Exception exception) {
        // No toast is shown here. The slider closes and the listener gets the code and exception
        // unchanged, including verify failures, since this object is the verify's listener.
        dismissSlider(dialog);
        handlers.onError(resultCode, exception);
    }
}
