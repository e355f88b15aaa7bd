/*
 * Drives a Google Pay purchase in steps that run across callbacks, so the state each step needs
 * sits in fields: paymentValue from execute, the card token from onActivityResult, and the create
 * request for sendRequest. The server's reply reaches onHttpResponse through
 * HttpCommand.onComplete. The Stripe confirmation then runs on an AsyncTask, and its result
 * returns on the main thread to onPaymentConfirmed. The verify command gets this object as its
 * listener, so its success arrives in onOtherResponse and its failures in onError. This class sets
 * up no slider of its own.
 */
package com.belnonix.controller.buycoins.commands;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.PaymentCreateRequest;
import com.belnonix.model.api.communication.PaymentVerifyRequest;
import com.belnonix.model.api.communication.StripePaymentCreationResponse;
import com.belnonix.model.local.PaymentValue;
import com.belnonix.utils.GooglePayUtil;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.inject.Inject;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentIntentParams;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.model.results.StringResult;
import pl.welrovia.vautils.network.HttpRestUtil;

/**
 * Pays a package with Google Pay through Stripe. execute opens the Google Pay sheet (request code
 * LOAD_PAYMENT_DATA_REQUEST); the activity hands its result to onActivityResult. Then: the card
 * token, a "stripe" payment on the server (client secret and invoice id), the Stripe confirmation
 * off the main thread, and either STRIPE_REDIRECT_REQUIRED with the URL to open or a server verify
 * and GOOGLE_PAY_SEND_COMPLETE. A cancel or any failure ends in onError.
 */
public class SendGooglePayCommand extends HttpCommand {
    /**
     * The request code under which the Google Pay result comes back to the activity's
     * onActivityResult.
     */
    public static final int LOAD_PAYMENT_DATA_REQUEST = 967;
    public static final String GOOGLE_PAY_SEND_COMPLETE = "GooglePaySendComplete";
    public static final String STRIPE_REDIRECT_REQUIRED = "StripeRedirectRequired";
    public static final String GOOGLE_PAY_SEND_ERROR = "GooglePaySendError";
    /**
     * Compared with PaymentIntent.getStatus() in onPaymentConfirmed to pick the redirect branch.
     */
    private static final String STATUS_REQUIRES_ACTION = "requires_action";

    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected UserManager userManager;
    @Inject
    protected VerifyPaymentCommand verifyPayment;

    private OnSimpleCompleteListener handlers;
    private GooglePayUtil googlePayUtil;
    private int paymentValue;
    private String token;
    private PaymentCreateRequest request;

    /**
     * paymentValue is the package number and must be a valid index into
     * PaymentValue.paymentMoneyAmount; it is kept for the create request that is sent later.
     */
    public void execute(Activity activity, OnSimpleCompleteListener handlers, GooglePayUtil googlePayUtil, int paymentValue) {
        this.context = activity;
        this.handlers = handlers;
        this.googlePayUtil = googlePayUtil;
        this.paymentValue = paymentValue;

        // Google Pay shows the amount in EUR, not the package number.
        AutoResolveHelper.resolveTask(
                googlePayUtil.getPaymentsClient().loadPaymentData(
                        googlePayUtil.getPaymentDataRequest(PaymentValue.paymentMoneyAmount[paymentValue])),
                activity, LOAD_PAYMENT_DATA_REQUEST);
    }

    /**
     * requestCode is not read here, so the activity must pass only LOAD_PAYMENT_DATA_REQUEST
     * results. A cancel (result code not RESULT_OK), a missing intent or a missing token each end
     * in onError.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PaymentData paymentData = (resultCode == Activity.RESULT_OK && data != null) ? PaymentData.getFromIntent(data) : null;
        if (paymentData == null || paymentData.getPaymentMethodToken() == null) {
            onError(GOOGLE_PAY_SEND_ERROR, new Exception());
            return;
        }
        // Kept in a field because it is used only after the server replies, in onHttpResponse.
        token = paymentData.getPaymentMethodToken().getToken();

        request = new PaymentCreateRequest();
        // The server gets the package number as text, e.g. paymentValue 2 becomes "2"; only the
        // package and the provider are set here.
        request.setPackage_id(Integer.toString(paymentValue));
        request.setProvider("stripe");
        input = new HttpRestUtilInput(StripePaymentCreationResponse.class, userManager.getAuthenticationCookie());
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.PAYMENT_CREATE_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        if (hasInValidEntity(result, StripePaymentCreationResponse.class)) {
            onError(GOOGLE_PAY_SEND_ERROR, new Exception());
            return;
        }
        StripePaymentCreationResponse response = (StripePaymentCreationResponse) result.getResponseEntity().getBody();
        if (hasError(response, GOOGLE_PAY_SEND_ERROR)) {
            return;
        }

        // The Google Pay token, the client secret and the invoice id become the Stripe confirm
        // parameters; the invoice id is also passed on for the verify step.
        confirmPayment(googlePayUtil.getConfirmPaymentIntentParams(token, response.getClient_secret(), response.getInvoice_id()),
                response.getInvoice_id());
    }

    /**
     * The synchronous Stripe call blocks on the network, so it runs in doInBackground.
     */
    private void confirmPayment(final PaymentIntentParams params, final String invoiceId) {
        new AsyncTask<Void, Void, PaymentIntent>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards
            // on the main thread.
            private Exception exception;

            @Override
            protected PaymentIntent doInBackground(Void... voids) {
                try {
                    // Any exception, including one from reading the publishable key, becomes a
                    // null result with the exception kept.
                    return new Stripe(context).confirmPaymentIntentSynchronous(params,
                            PaymentConfiguration.getInstance().getPublishableKey());
                } catch (Exception e) {
                    exception = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(PaymentIntent paymentIntent) {
                onPaymentConfirmed(paymentIntent, exception, invoiceId);
            }
        }.execute();
    }

    private void onPaymentConfirmed(PaymentIntent paymentIntent, Exception exception, String invoiceId) {
        // A null intent means the confirm failed; the caught exception is passed on, or a bare one
        // when there is none.
        if (paymentIntent == null) {
            onError(GOOGLE_PAY_SEND_ERROR, exception != null ? exception : new Exception());
            return;
        }

        // 3-D Secure and the like: the activity opens the URL, and the bank page returns to
        // PaymentActivity through the verify deep link.
        if (STATUS_REQUIRES_ACTION.equals(paymentIntent.getStatus())) {
            // On this branch no verify runs in this command.
            handlers.onComplete(new StringResult(STRIPE_REDIRECT_REQUIRED, paymentIntent.getRedirectUrl().toString()));
            return;
        }

        PaymentVerifyRequest verifyRequest = new PaymentVerifyRequest();
        verifyRequest.setInvoice_id(invoiceId);
        verifyRequest.setProvider("stripe");
        // With this object as listener, a successful verify comes back through
        // HttpCommand.onComplete as a non-HTTP result and so reaches onOtherResponse.
        verifyPayment.execute(context, this, verifyRequest);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        switch (result.getResultCode()) {
            case VerifyPaymentCommand.PAYMENT_VERIFY_COMPLETE:
                handlers.onComplete(new SimpleCompleteResult(GOOGLE_PAY_SEND_COMPLETE));
                break;
            // Other codes are only logged by the base.
            default:
                super.onOtherResponse(result);
                break;
        }
    }

    @Override
    public void onError(String resultCode, Exception exception) {
        // The listener hears first, then the base logs and shows the loading error toast with the
        // exception's message.
        handlers.onError(resultCode, exception);
        super.onError(resultCode, exception);
    }
}
