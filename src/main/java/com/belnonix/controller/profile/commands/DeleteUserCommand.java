/*
 * Deletes the signed-in account after confirmation, then logs out and returns to the login screen.
 * execute keeps the context, listener and a cookie-bearing HTTP input. The dialog listener shows a
 * loading slider, builds a request containing the stored password and posts it. A valid,
 * error-free reply dismisses the slider, runs the logout command and starts LoginActivity. Success
 * is never reported to the listener; it hears only errors, through onError.
 */
package com.belnonix.controller.profile.commands;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.activities.LoginActivity;
import com.belnonix.controller.setup.commands.authentication.LogoutCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.DeleteUserRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class DeleteUserCommand extends HttpCommand {

    public final static String DELETE_USER_COMPLETE = "DeleteUserComplete";
    public final static String DELETE_USER_ERROR = "DeleteUserError";
    private OnSimpleCompleteListener handlers;

    @Inject
    protected LogoutCommand logout;
    @Inject
    protected ApiParser parser;
    @Inject
    protected DialogUtil dialogUtil;
    @Inject
    protected UserManager userManager;
    @Inject
    protected HttpRestUtil httpRestUtil;

    private DeleteUserRequest request;

    @InjectResource(R.string.loading)
    protected String loading;
    @InjectResource(R.string.confirm_account_deletion)
    protected String confirm;
    @InjectResource(R.string.yes)
    protected String yes;
    @InjectResource(R.string.no)
    protected String no;

    public void execute(Context context, OnSimpleCompleteListener lis) {

        this.context = context;
        handlers = lis;
        input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());

        dialogUtil.showOkCancelDialog(context, "", confirm, yes, no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                onConfirmedDelete();

            }
        });

    }

    private void onConfirmedDelete() {

        dialog = setupSlider(loading, context);
        // The request is built only after confirmation, so the password is read from UserManager
        // at that moment.
        request = new DeleteUserRequest();
        request.setPassword(userManager.getPassword());
        sendRequest();

    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.DELETE_USER_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {

        // A reply whose body is not a SimpleResponse becomes DELETE_USER_ERROR with an empty
        // Exception, and onError also dismisses the slider.
        if(hasInValidEntity(result, SimpleResponse.class)) {
            onError(DELETE_USER_ERROR, new Exception());
            return;
        }

        final SimpleResponse response = (SimpleResponse) result.getResponseEntity().getBody();

        if (hasError(response, DELETE_USER_ERROR)) return;

        dismissSlider(dialog);

        logout.execute(context);

        // jump the screen to login
        final Intent intent = new Intent(context, LoginActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the activities
        // above it are finished rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    @Override
    public void onError(String result, Exception ex) {
        // This is the only path that calls the listener; the success path ends in navigation
        // instead.
        dismissSlider(dialog);
        handlers.onError(result, ex);
        super.onError(result, ex);
    }
}
