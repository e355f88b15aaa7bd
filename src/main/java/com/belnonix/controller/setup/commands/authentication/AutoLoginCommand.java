/*
 * Logs in again without user input, using credentials saved by an earlier login. execute first
 * loads the saved credentials into UserManager. If both the login and the password are non-empty,
 * it delegates to LoginCommand with itself as listener and passes its withDataLoad flag through. A
 * LOGIN_COMPLETE result reaches the caller as AUTO_LOGIN_COMPLETE. Anything else, including
 * missing credentials, calls the caller's onError and then starts LoginActivity. setWithDataLoad
 * must be called before execute to take effect.
 */
package com.belnonix.controller.setup.commands.authentication;

import android.content.Context;
import android.content.Intent;

import com.belnonix.controller.LoadCommand;
import com.belnonix.controller.setup.activities.LoginActivity;
import com.belnonix.controller.setup.commands.data.LoadUserCredentialsCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.communication.LoginRequest;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class AutoLoginCommand extends LoadCommand implements OnSimpleCompleteListener {

    //region Properties

    public static final String AUTO_LOGIN_ERROR = "AutoLoginError";
    public static final String AUTO_LOGIN_COMPLETE = "AutoLoginComplete";
    @Inject
    protected UserManager userManager;
    @Inject
    protected LoginCommand login;
    @Inject
    protected LoadUserCredentialsCommand loadUserCredentials;
    private Context context;
    private OnSimpleCompleteListener handlers;
    /**
     * Defaults to false, so the login skips the data load unless the caller asks for it.
     */
    private boolean withDataLoad = false;

    //endregion

    public AutoLoginCommand() {
    }

    public void execute(Context ctx, OnSimpleCompleteListener handlers) {
        this.context = ctx;
        this.handlers = handlers;

        // The credentials a login saved survive a restart only in the preferences.
        loadUserCredentials.execute(ctx);
        String userName = userManager.getLogin();
        String password = userManager.getPassword();

        // A null or empty value means there is nothing to retry, for example the empty password
        // that LogoutCommand saves.
        if (isStringEmpty(userName) || isStringEmpty(password)) {
            redirectToLogin();
            return;
        }

        LoginRequest request = new LoginRequest();
        request.setName(userName);
        request.setPassword(password);

        login.setWithDataLoad(withDataLoad);

        login.execute(ctx, this, request);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null || result.getResultCode() == null) {
            onError(AUTO_LOGIN_ERROR, new Exception());
            return;
        }

        if (result.getResultCode().equals(LoginCommand.LOGIN_COMPLETE)) {
            handlers.onComplete(new SimpleCompleteResult(AUTO_LOGIN_COMPLETE));
        } else {
            onError(AUTO_LOGIN_ERROR, new Exception());
        }
    }

    @Override
    public void onError(String errorCode, Exception ex) {
        redirectToLogin();
    }

    private boolean isStringEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * The caller's onError runs first (SplashActivity finishes there), and then LoginActivity is
     * started from the stored context.
     */
    private void redirectToLogin() {
        handlers.onError(AUTO_LOGIN_ERROR, new Exception());
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public void setWithDataLoad(boolean withDataLoad) {
        this.withDataLoad = withDataLoad;
    }
}
