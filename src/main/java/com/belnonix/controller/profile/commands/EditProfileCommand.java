/*
 * Sends profile edits to the server and, once they are accepted, reloads the user data before
 * telling the caller. execute stores the listener, request and a cookie-bearing HTTP input, then
 * shows a loading slider and posts at once, with no confirmation. An error-free reply starts
 * LoadUserDataCommand with this command as listener. Its "UserLoadComplete" code dismisses the
 * slider and reports PROFILE_EDIT_COMPLETE. Invalid or error replies go to onError, which
 * dismisses the slider and forwards the code.
 */
package com.belnonix.controller.profile.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadUserDataCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.ProfileEditRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class EditProfileCommand extends HttpCommand {

    public final static String PROFILE_EDIT_COMPLETE = "ProfileEditComplete";
    public final static String PROFILE_EDIT_ERROR = "ProfileEditError";
    private OnSimpleCompleteListener handlers;

    @Inject
    protected LoadUserDataCommand loadUserData;
    @Inject
    protected ApiParser parser;
    @Inject
    protected UserManager userManager;
    @Inject
    protected HttpRestUtil httpRestUtil;

    private ProfileEditRequest request;

    @InjectResource(R.string.loading)
    protected String loading;

    public void execute(Context context, OnSimpleCompleteListener lis, ProfileEditRequest request) {

        this.context = context;
        handlers = lis;
        // Replies are parsed as SimpleResponse, and the authentication cookie is read once, here,
        // for this request.
        input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        this.request = request;

        dialog = setupSlider(loading, context);

        sendRequest();

    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.PROFILE_EDIT_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {

            if(hasInValidEntity(result, SimpleResponse.class)) {
            onError(PROFILE_EDIT_ERROR, new Exception());
            return;
        }

        final SimpleResponse response = (SimpleResponse) result.getResponseEntity().getBody();

        if(hasError(response, PROFILE_EDIT_ERROR)) return;

        // The edit is not reported yet: the caller gets PROFILE_EDIT_COMPLETE only after the user
        // data has been refreshed, so it can read the updated profile.
        loadUserData.execute(context, this);

    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        final String resultCode = result.getResultCode();

        // Only "UserLoadComplete" finishes the edit; unlike the photo commands, no photo reload
        // follows, and any other code goes to the inherited handling.
        switch (resultCode) {
            case "UserLoadComplete":
                onUploadComplete();
                break;
            default:
                super.onOtherResponse(result);
        }
    }


    private void onUploadComplete() {
        dismissSlider(dialog);
        handlers.onComplete(new SimpleCompleteResult(PROFILE_EDIT_COMPLETE));
    }

    @Override
    public void onError(String result, Exception ex) {
        dismissSlider(dialog);
        handlers.onError(result, ex);
        super.onError(result, ex);
    }
}
