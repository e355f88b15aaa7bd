/*
 * Fetches a price from the server and stores it in UserManager, with no dialog or slider. execute
 * builds an authenticated input and an empty GetPriceRequest, then posts at once. onHttpResponse
 * validates the body, saves getCountOf through setPrice and reports PRICE_LOAD_COMPLETE. Failures
 * go to the caller's listener and then HttpCommand.
 */
package com.belnonix.controller.messages.command;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.GetPriceRequest;
import com.belnonix.model.api.communication.GetPriceResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class GetPriceCommand extends HttpCommand
{
    public static final String PRICE_LOAD_COMPLETE = "PriceLoadComplete";
    public static final String PRICE_LOAD_ERROR = "PriceLoadError";

    @Inject
    protected UserManager userManager;
    @Inject
    protected ApiParser parser;
    @Inject
    protected HttpRestUtil httpRestUtil;

    private GetPriceRequest request;
    private OnSimpleCompleteListener handlers;

    public void execute(Context context, OnSimpleCompleteListener handlers)
    {
        this.context = context;
        this.handlers = handlers;
        // The response is expected as GetPriceResponse, and the cookie is read at call time.
        this.input = new HttpRestUtilInput(GetPriceResponse.class, userManager.getAuthenticationCookie());
        // A freshly created request with no fields set here is what gets posted.
        this.request = new GetPriceRequest();

        // Sends straight away; unlike the delete commands there is no confirmation step.
        sendRequest();
    }

    @Override
    protected void sendRequest()
    {
        httpRestUtil.sendPOST(ApiUrls.GET_PRICE_COINS, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result)
    {
        // A body of the wrong type is reported as PRICE_LOAD_ERROR with a bare exception.
        if (hasInValidEntity(result, GetPriceResponse.class))
        {
            onError(PRICE_LOAD_ERROR, new Exception());
            return;
        }

        GetPriceResponse response = (GetPriceResponse) result.getResponseEntity().getBody();
        // When hasError returns true, the stored price is left unchanged.
        if (hasError(response, PRICE_LOAD_ERROR)) return;

        // The price is stored before the listener is told, so the listener already reads the new
        // value.
        userManager.setPrice(response.getCountOf());
        handlers.onComplete(new SimpleCompleteResult(PRICE_LOAD_COMPLETE));
    }

    @Override
    public void onError(String error, Exception e)
    {
        // There is no slider to dismiss here, so errors go straight to the caller and then to
        // HttpCommand.
        handlers.onError(error, e);
        super.onError(error, e);
    }
}
