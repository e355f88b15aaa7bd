/*
 * Posts a LoginRequest to the login endpoint. On success it stores the session cookie in
 * UserManager and saves the credentials. It then finishes at once, or, with withDataLoad set (the
 * default), runs LoadDataCommand and then SendRegistrationIdCommand, which report back through
 * onOtherResponse. LOGIN_COMPLETE reaches the caller only after the last step. An invalid response
 * or a missing Set-Cookie header goes to onError, which dismisses the slider and notifies the
 * caller.
 */
package com.belnonix.controller.setup.commands.authentication;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadDataCommand;
import com.belnonix.controller.setup.commands.data.SaveUserCredentialsCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.LoginRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.google.inject.Inject;

import java.util.List;

import org.springframework.http.HttpHeaders;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.local.SharedPreferencesUtil;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class LoginCommand extends HttpCommand {

    //region Private Attributes

    private static final String SESSION_ID_COOKIE = "PHPSESSID";
    public static final String LOGIN_COMPLETE = "LoginComplete";
    public static final String LOGIN_ERROR = "LoginError";
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected UserManager userManager;
    @InjectResource(R.string.loading)
    protected String loading;
    @Inject
    protected SharedPreferencesUtil sharedPreferencesUtil;
    @Inject
    protected LoadDataCommand loadData;
    @Inject
    protected SendRegistrationIdCommand sendRegistrationId;
    @Inject
    protected SaveUserCredentialsCommand saveUserCredentials;


    private LoginRequest request;
    private OnSimpleCompleteListener handlers;
    private boolean withDataLoad = true;
    /**
     * Silent by default, so the loading slider appears only if setSilent(false) is called before
     * execute.
     */
    private boolean isSilent = true;

    //endregion

    public LoginCommand() {
    }

    public void execute(Context context, OnSimpleCompleteListener handlers, LoginRequest request) {
        this.context = context;
        this.handlers = handlers;
        this.request = request;
        if(!isSilent)
        {
            dialog = setupSlider(loading, context);
        }
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        // The second argument carries the session cookie in the logout and registration commands.
        // It is empty here because no session exists before the login.
        HttpRestUtilInput input = new HttpRestUtilInput(SimpleResponse.class, "");
        httpRestUtil.sendPOST(ApiUrls.LOGIN_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {

        if (hasInValidEntity(result, SimpleResponse.class)) {
            onError(LOGIN_ERROR, new Exception());
            return;
        }

        SimpleResponse simpleResult = (SimpleResponse) result.getResponseEntity().getBody();
        // A parsed body whose result flag is false is a server rejection. Its error and code are
        // joined with a newline to form the exception message.
        if (!simpleResult.isResult()) {
            onError(LOGIN_ERROR, new Exception(simpleResult.getError() + "\n" + simpleResult.getCode()));
            return;
        }

        //check response headers for cookie
        HttpHeaders headers = result.getResponseEntity().getHeaders();
        List<String> cookies = headers.get("Set-Cookie");

        // A successful body without a usable Set-Cookie header still counts as a failure, because
        // the logout and registration requests read the stored cookie.
        if (!headers.containsKey("Set-Cookie") || cookies.size() == 0 || cookies.get(0) == null || cookies.get(0).isEmpty()) {
            onError(LOGIN_ERROR, new Exception());
            return;
        }

        // Each cookie starting with SESSION_ID_COOKIE overwrites the stored value, so the last one
        // wins. Only the part before the first ';' is kept, e.g. "PHPSESSID=abc; path=/" becomes
        // "PHPSESSID=abc".
        for (String cookie : cookies) {
            if (cookie.startsWith(SESSION_ID_COOKIE)) {
                String[] cookieResults = null;
                if (cookie != null) {
                    cookieResults = cookie.split(";");
                } else {
                    cookieResults = new String[1];
                }

                String authCookie = cookieResults != null && cookieResults.length > 0 ? cookieResults[0] : "";

                userManager.setAuthenticationCookie(authCookie);
            }
        }

        // Credentials are saved only after a valid session is obtained, so AutoLoginCommand later
        // retries a login that worked.
        saveUserCredentials.execute(context, request);

        if(withDataLoad) {
            loadData.execute(context, this);
        } else {
            finish();
        }
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        switch (result.getResultCode()) {
            // Both chained commands report back with this command as their listener. A finished
            // data load starts the registration id send, and the completion of that send ends the
            // login.
            case "LoadDataComplete":
                onLoadDataComplete();
                break;
            case SendRegistrationIdCommand.REGISTRATION_ID_SEND_COMPLETE:
                finish();
                break;
            default:
                super.onOtherResponse(result);
        }
    }

    private void onLoadDataComplete() {
        sendRegistrationId.execute(context, this);
    }

    private void finish() {
        dismissSlider(dialog);
        handlers.onComplete(new SimpleCompleteResult(LOGIN_COMPLETE));
    }

    @Override
    public void onError(String errorCode, Exception ex) {
        dismissSlider(dialog);
        handlers.onError(errorCode, ex);
        super.onError(errorCode, ex);
    }

    public void setWithDataLoad(boolean withDataLoad) {
        this.withDataLoad = withDataLoad;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }
}
