/*
 * Makes one of the user's photos the profile picture, then refreshes local data before reporting
 * back. execute stores the listener, request and a cookie-bearing HTTP input, then shows a loading
 * slider and posts without asking for confirmation. An error-free reply reloads the user data; its
 * "UserLoadComplete" code starts a reload of photos in all sizes. "LoadPhotosWithAllSizesComplete"
 * then dismisses the slider and reports PHOTO_SET_AS_PROFILE_COMPLETE. Failures dismiss the slider
 * and forward the code to the listener.
 */
package com.belnonix.controller.profile.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadPhotosWithAllSizesCommand;
import com.belnonix.controller.setup.commands.data.LoadUserDataCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.SimplePhotoRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class SetPhotoProfileCommand extends HttpCommand {

    public final static String PHOTO_SET_AS_PROFILE_COMPLETE = "PhotoProfileComplete";
    public final static String PHOTO_SET_AS_PROFILE_ERROR = "PhotoProfileError";
    private OnSimpleCompleteListener handlers;

    @Inject
    protected LoadUserDataCommand loadUserData;
    @Inject
    protected LoadPhotosWithAllSizesCommand loadPhotosWithAllSizes;
    @Inject
    protected ApiParser parser;
    @Inject
    protected UserManager userManager;
    @Inject
    protected HttpRestUtil httpRestUtil;



    private SimplePhotoRequest request;

    @InjectResource(R.string.loading)
    protected String loading;

    public void execute(Context context, OnSimpleCompleteListener lis, SimplePhotoRequest request) {

        this.context = context;
        handlers = lis;
        input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        this.request = request;

        dialog = setupSlider(loading, context);

        sendRequest();

    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.SET_PHOTO_AS_PROFILE_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {

        // A reply whose body is not a SimpleResponse becomes PHOTO_SET_AS_PROFILE_ERROR with an
        // empty Exception.
        if(hasInValidEntity(result, SimpleResponse.class)) {
            onError(PHOTO_SET_AS_PROFILE_ERROR, new Exception());
            return;
        }

        final SimpleResponse response = (SimpleResponse) result.getResponseEntity().getBody();

        if(hasError(response, PHOTO_SET_AS_PROFILE_ERROR)) return;


        // User data is reloaded first and the photos second; the caller hears of success only
        // after both finish.
        loadUserData.execute(context, this);

    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        final String resultCode = result.getResultCode();

        // Codes are matched as literal strings, and any code not handled here is passed to the
        // inherited onOtherResponse.
        if(resultCode.equals("UserLoadComplete")) {
            loadPhotosWithAllSizes.execute(context, this);
        }else if(resultCode.equals("LoadPhotosWithAllSizesComplete")) {
            onUploadComplete();
        }else {
            super.onOtherResponse(result);
        }
    }


    private void onUploadComplete() {
        dismissSlider(dialog);
        handlers.onComplete(new SimpleCompleteResult(PHOTO_SET_AS_PROFILE_COMPLETE));
    }

    @Override
    public void onError(String result, Exception ex) {
        // Dismissing first means the slider is gone before the listener or the inherited handler
        // runs.
        dismissSlider(dialog);
        handlers.onError(result, ex);
        super.onError(result, ex);
    }
}
