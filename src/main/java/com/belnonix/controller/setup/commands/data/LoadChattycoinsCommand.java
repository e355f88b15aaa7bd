/*
 * Loads pattern data with an authenticated GET and stores it through
 * ContactManager.setChattycoinPictures. It then reports PATTERN_LOAD_COMPLETE or
 * PATTERN_LOAD_ERROR to the listener passed into execute. execute keeps the context and listener,
 * builds the request input from the authentication cookie and sends. onHttpResponse checks the
 * reply, stores the pattern and signals the result.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.ChattycoinResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class LoadChattycoinsCommand extends HttpCommand {

    public static final String PATTERN_LOAD_COMPLETE = "PatternLoadComplete";
    public static final String PATTERN_LOAD_ERROR = "PatternLoadError";

    @Inject protected HttpRestUtil httpRestUtil;
    @Inject protected UserManager userManager;
    @Inject protected ContactManager contactManager;
    @Inject protected ApiParser parser;

    private OnSimpleCompleteListener handlers;

    public LoadChattycoinsCommand() {

    }

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        // The input names the expected response type, which lets onHttpResponse check the body and
        // cast it to ChattycoinResponse.
        input = new HttpRestUtilInput(ChattycoinResponse.class, userManager.getAuthenticationCookie());
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendGET(ApiUrls.PATTERN_GET, this, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // An invalid or mistyped body becomes PATTERN_LOAD_ERROR with a bare Exception, routed
        // through onError to the listener.
        if (hasInValidEntity(result, ChattycoinResponse.class)) {
            onError(PATTERN_LOAD_ERROR, new Exception());
            return;
        }

        ChattycoinResponse response = (ChattycoinResponse) result.getResponseEntity().getBody();
        // If hasError reports true, the method returns here and the listener is not called from
        // this method.
        if (hasError(response, PATTERN_LOAD_ERROR)) {
            return;
        }

        // A null pattern still reports success; setChattycoinPictures is not called in that case.
        if (response.getPattern() == null) {
            handlers.onComplete(new SimpleCompleteResult(PATTERN_LOAD_COMPLETE));
            return;
        }

        contactManager.setChattycoinPictures(response.getPattern());

        handlers.onComplete(new SimpleCompleteResult(PATTERN_LOAD_COMPLETE));
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // The listener hears the error before the inherited handling runs.
        handlers.onError(resultCode, e);
        super.onError(resultCode, e);
    }
}
