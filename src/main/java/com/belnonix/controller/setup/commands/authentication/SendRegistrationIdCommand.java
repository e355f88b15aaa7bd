/*
 * Registers the device for push messages and sends the resulting id to the server, as the last
 * step of the LoginCommand chain. execute stores the listener and an input carrying the session
 * cookie, then runs GCMRegistrator with this command as listener. Its "RegitrationComplete" result
 * arrives in onOtherResponse as a StringResult. The text of that result becomes the guid of a
 * RegistrationIdRequest whose os is OS_TYPE. onError reports the same completion code as success,
 * so a failure at any step still lets LoginCommand finish.
 */
package com.belnonix.controller.setup.commands.authentication;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.RegistrationIdRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.network.GCMRegistrator;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.model.results.StringResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class SendRegistrationIdCommand extends HttpCommand {
    public static final String REGISTRATION_ID_SEND_ERROR = "RegistrationIdError";
    public static final String REGISTRATION_ID_SEND_COMPLETE = "RegistrationIdComplete";
    private static final String OS_TYPE = "Android";
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected GCMRegistrator registrator;
    @Inject
    protected ApiParser parser;
    @Inject
    protected UserManager userManager;
    private RegistrationIdRequest request;
    private OnSimpleCompleteListener handlers;

    public SendRegistrationIdCommand() {
    }

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        // The input is built before registration starts, so sendRequest later uses the cookie as
        // it was when execute ran.
        input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        registrator.execute(context, this);
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.REGISTER_ID_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        if (hasInValidEntity(result, SimpleResponse.class)) {
            onError(REGISTRATION_ID_SEND_ERROR, new Exception());
            return;
        }

        SimpleResponse simpleResult = (SimpleResponse) result.getResponseEntity().getBody();
        if (hasError(simpleResult, REGISTRATION_ID_SEND_ERROR)) {
            return;
        }

        handlers.onComplete(new SimpleCompleteResult(REGISTRATION_ID_SEND_COMPLETE));
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        switch (result.getResultCode()) {
            case "RegitrationComplete":
                onRegistrationComplete(result);
                break;
            default:
                super.onOtherResponse(result);
        }
    }

    private void onRegistrationComplete(SimpleCompleteResult result) {
        // A result without text cannot supply a guid, so it goes to onError.
        if (!(result instanceof StringResult)) {
            onError("noResult", new Exception());
            return;
        }

        request = new RegistrationIdRequest();
        request.setOs(OS_TYPE);
        request.setGuid(((StringResult) result).getTextResult());

        sendRequest();
    }

    @Override
    public void onError(String errorCode, Exception ex) {
        // The caller hears REGISTRATION_ID_SEND_COMPLETE even on failure. LoginCommand treats that
        // code as the end of the login, so a registration problem does not block the login.
        handlers.onComplete(new SimpleCompleteResult(REGISTRATION_ID_SEND_COMPLETE));
        super.onError(errorCode, ex);
    }
}
