/*
 * Creates a payment on the server for the package and provider in a PaymentCreateRequest that the
 * caller builds. execute stores the context, listener and request, shows the slider and posts. The
 * reply comes back through HttpCommand.onComplete to onHttpResponse, which checks the body and
 * then the server flag before it reports the invoice id as a StringResult under
 * PAYMENT_CREATE_COMPLETE. Each failure path goes through onError, so the listener hears of it and
 * the base shows the toast.
 */
package com.belnonix.controller.buycoins.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.PaymentCreateRequest;
import com.belnonix.model.api.communication.StripePaymentCreationResponse;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.StringResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

/**
 * Creates a payment for a package and provider. Reports PAYMENT_CREATE_COMPLETE as a StringResult
 * carrying the invoice id, which the prepayment screen shows as the transfer reference.
 */
public class CreatePaymentCommand extends HttpCommand {
    public static final String PAYMENT_CREATE_COMPLETE = "PaymentCreateComplete";
    public static final String PAYMENT_CREATE_ERROR = "PaymentCreateError";

    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected UserManager userManager;
    @InjectResource(R.string.loading)
    protected String loading;

    private OnSimpleCompleteListener handlers;
    private PaymentCreateRequest request;

    /**
     * Context, listener and request must be set before sendRequest, because the reply arrives
     * later and onHttpResponse and onError read them from these fields.
     */
    public void execute(Context context, OnSimpleCompleteListener handlers, PaymentCreateRequest request) {
        this.context = context;
        this.handlers = handlers;
        this.request = request;

        input = new HttpRestUtilInput(StripePaymentCreationResponse.class, userManager.getAuthenticationCookie());
        // Null when the context is not a live Activity; the later dismissSlider calls accept null.
        dialog = setupSlider(loading, context);
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.PAYMENT_CREATE_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // hasInValidEntity only tests, so the error is raised here, while hasError below raises it
        // itself.
        if (hasInValidEntity(result, StripePaymentCreationResponse.class)) {
            onError(PAYMENT_CREATE_ERROR, new Exception());
            return;
        }
        StripePaymentCreationResponse response = (StripePaymentCreationResponse) result.getResponseEntity().getBody();
        if (hasError(response, PAYMENT_CREATE_ERROR)) {
            return;
        }

        dismissSlider(dialog);
        handlers.onComplete(new StringResult(PAYMENT_CREATE_COMPLETE, response.getInvoice_id()));
    }

    @Override
    public void onError(String resultCode, Exception exception) {
        // The listener hears first, then the base logs and toasts; the base's second dismissSlider
        // finds the dialog no longer showing and returns.
        dismissSlider(dialog);
        handlers.onError(resultCode, exception);
        super.onError(resultCode, exception);
    }
}
