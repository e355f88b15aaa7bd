/*
 * Sends a payment-verification POST and reports the outcome to one listener. execute must run
 * first: it stores the caller's context, listener and request, builds the request input from the
 * expected response type and the user's authentication cookie, then sends with this command as the
 * callback. The reply reaches onHttpResponse, which either signals PAYMENT_VERIFY_COMPLETE or
 * routes PAYMENT_VERIFY_ERROR through onError. onError passes the code on to the listener before
 * the base class handles it.
 */
package com.belnonix.controller.buycoins.commands;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.PaymentVerifyRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class VerifyPaymentCommand extends HttpCommand {
    public static final String PAYMENT_VERIFY_COMPLETE = "PaymentVerifyComplete";
    public static final String PAYMENT_VERIFY_ERROR = "PaymentVerifyError";

    private OnSimpleCompleteListener handlers;
    private PaymentVerifyRequest request;

    @Inject
    protected ApiParser parser;
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected UserManager userManager;

    public void execute(Context context, OnSimpleCompleteListener handler, PaymentVerifyRequest request) {
        this.context = context;
        this.handlers = handler;
        this.request = request;

        // sendRequest reads both this input and the stored request, so both must be set before it
        // is called.
        input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.PAYMENT_VERIFY_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // A body that does not parse as SimpleResponse is reported as PAYMENT_VERIFY_ERROR with a
        // bare Exception that carries no message.
        if (hasInValidEntity(result, SimpleResponse.class))
            onError(PAYMENT_VERIFY_ERROR, new Exception());
        else {
            SimpleResponse dataResponse = (SimpleResponse) result.getResponseEntity().getBody();
            // When hasError returns true the method stops here, so the listener never gets
            // onComplete for this response.
            if (hasError(dataResponse, PAYMENT_VERIFY_ERROR))
                return;

            handlers.onComplete(new SimpleCompleteResult(PAYMENT_VERIFY_COMPLETE));
        }
    }

    @Override
    public void onError(String resultCode, Exception exception) {
        // The listener is told first, then the base class handles the same code and exception.
        handlers.onError(resultCode, exception);
        super.onError(resultCode, exception);
    }
}
