/*
 * Loads messages with an authenticated GET and gives the whole response to
 * ContactManager.addAllMessages. It then reports MESSAGES_LOAD_COMPLETE or MESSAGES_LOAD_ERROR to
 * the listener passed into execute. execute keeps the context and listener, builds the input from
 * the authentication cookie and sends. onHttpResponse checks the reply and stores it.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.MessageResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class LoadMessagesCommand extends HttpCommand {

    public static final String MESSAGES_LOAD_COMPLETE = "MessagesLoadComplete";
    public static final String MESSAGES_LOAD_ERROR = "MessagesLoadError";

    @Inject protected HttpRestUtil httpRestUtil;
    @Inject protected UserManager userManager;
    @Inject protected ContactManager contactManager;
    @Inject protected ApiParser parser;

    private OnSimpleCompleteListener handlers;

    public LoadMessagesCommand() {

    }

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        // The expected type in the input is the one onHttpResponse checks and casts the body to.
        input = new HttpRestUtilInput(MessageResponse.class, userManager.getAuthenticationCookie());
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendGET(ApiUrls.MESSAGES_GET, this, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // A failed entity check becomes MESSAGES_LOAD_ERROR with a bare Exception, sent through
        // onError.
        if (hasInValidEntity(result, MessageResponse.class)) {
            onError(MESSAGES_LOAD_ERROR, new Exception());
            return;
        }

        MessageResponse response = (MessageResponse) result.getResponseEntity().getBody();
        // When hasError returns true, the method stops without calling the listener itself.
        if (hasError(response, MESSAGES_LOAD_ERROR)) {
            return;
        }

        // Unlike the list loaders, there is no null check here; the whole response is passed as
        // is.
        contactManager.addAllMessages(response);

        handlers.onComplete(new SimpleCompleteResult(MESSAGES_LOAD_COMPLETE));
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // The listener is told first, then the inherited error handling runs.
        handlers.onError(resultCode, e);
        super.onError(resultCode, e);
    }
}
