/*
 * Logs the user out locally and then tells the server. execute saves the login name with an empty
 * password, resets the user and contact managers, shows a loading slider and posts the logout
 * request. Whether the server answers with success or not, onLogout dismisses the slider, sets the
 * FinishableActivity finish flag and broadcasts FINISH_BROADCAST.
 */
package com.belnonix.controller.setup.commands.authentication;

import android.content.Context;
import android.content.Intent;

import com.belnonix.R;
import com.belnonix.controller.FinishableActivity;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.SaveUserCredentialsCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.LoginRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.google.inject.Inject;

import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class LogoutCommand extends HttpCommand {

    //region Properties

    public static final String LOGOUT_ERROR = "LogoutError";
    public static final String LOGOUT_COMPLETE = "LogoutComplete";
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected UserManager userManager;
    @Inject
    protected ContactManager contactManager;
    @Inject
    protected SaveUserCredentialsCommand saveUserCredentials;

    private LoginRequest request;
    private HttpRestUtilInput input;

    @InjectResource(R.string.loading)
    protected String loading;

    //endregion

    public LogoutCommand() {
    }

    public void execute(Context context) {
        this.context = context;

        // The cookie is read before userManager.reset() below, so the request carries the session
        // cookie as it stood before the reset.
        input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        request = new LoginRequest();

        LoginRequest saveUserRequest = new LoginRequest();
        saveUserRequest.setName(userManager.getLogin());
        // Keeps the login name stored but empties the password, which AutoLoginCommand treats as
        // missing credentials.
        saveUserRequest.setPassword("");

        saveUserCredentials.execute(context, saveUserRequest);
        userManager.reset();
        contactManager.reset();

        dialog = setupSlider(loading, context);
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.LOGOUT_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        if (hasInValidEntity(result, SimpleResponse.class)) {
            onError(LOGOUT_ERROR, new Exception());
            return;
        }

        SimpleResponse simpleResult = (SimpleResponse) result.getResponseEntity().getBody();
        if (!simpleResult.isResult()) {
            onError(LOGOUT_ERROR, new Exception(simpleResult.getError() + "\n" + simpleResult.getCode()));
            return;
        }

        onLogout();
    }

    private void onLogout() {
        dismissSlider(dialog);
        FinishableActivity.setShouldBeFinished(true);

        context.sendBroadcast(new Intent(FinishableActivity.FINISH_BROADCAST));
    }

    @Override
    public void onError(String errorCode, Exception ex) {
        // A failed logout request ends like a successful one, since the local state was already
        // cleared in execute.
        onLogout();
    }
}
