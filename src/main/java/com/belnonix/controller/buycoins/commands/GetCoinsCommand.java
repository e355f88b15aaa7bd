/*
 * Fetches the coin balance with a GET, writes it through UserManager.setCredits and then reports
 * COINS_LOAD_COMPLETE with no payload. No slider is set up, so dialog stays null and the base's
 * dismissSlider calls do nothing. The reply comes back through HttpCommand.onComplete to
 * onHttpResponse, and an invalid body or a server error goes to onError.
 */
package com.belnonix.controller.buycoins.commands;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.CoinsResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

/**
 * Reloads the coin balance into UserManager and reports COINS_LOAD_COMPLETE. It shows no slider,
 * since it mostly runs at the end of other commands.
 */
public class GetCoinsCommand extends HttpCommand {
    public static final String COINS_LOAD_COMPLETE = "CoinsLoadComplete";
    public static final String COINS_LOAD_ERROR = "CoinsLoadError";

    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected UserManager userManager;
    @Inject
    protected ApiParser parser;

    private OnSimpleCompleteListener handlers;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        // The cookie is read at each execute, so every request carries the session current at that
        // moment.
        input = new HttpRestUtilInput(CoinsResponse.class, userManager.getAuthenticationCookie());
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendGET(ApiUrls.GET_COINS_GET, this, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        if (hasInValidEntity(result, CoinsResponse.class)) {
            onError(COINS_LOAD_ERROR, new Exception());
            return;
        }
        CoinsResponse response = (CoinsResponse) result.getResponseEntity().getBody();
        if (hasError(response, COINS_LOAD_ERROR)) {
            return;
        }

        // The balance arrives as a string; an unreadable one counts as 0.
        userManager.setCredits(parser.string2int(response.getCredits()));
        // Sent only after setCredits, so the listener can read the new balance from UserManager.
        handlers.onComplete(new SimpleCompleteResult(COINS_LOAD_COMPLETE));
    }

    @Override
    public void onError(String resultCode, Exception exception) {
        // There is no slider to close, but the base still shows the toast when a context was
        // given, after the listener has heard of the failure.
        handlers.onError(resultCode, exception);
        super.onError(resultCode, exception);
    }
}
