/*
 * Deletes one of the current user's photos after a confirmation dialog, then refreshes local data
 * before reporting back. execute stores the context, listener, request and an HTTP input carrying
 * the authentication cookie. Only the dialog's listener shows the loading slider and posts the
 * request. A valid, error-free reply starts a user-data reload; its completion starts a reload of
 * photos in all sizes, and only that second completion dismisses the slider and reports
 * DELETE_PHOTO_COMPLETE. Any failure dismisses the slider and forwards the error code to the
 * listener.
 */
package com.belnonix.controller.profile.commands;

import android.content.Context;
import android.content.DialogInterface;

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

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class DeletePhotoCommand extends HttpCommand {

    public final static String DELETE_PHOTO_COMPLETE = "DeletePhotoComplete";
    public final static String DELETE_PHOTO_ERROR = "DeletePhotoError";
    /**
     * Caller's listener, set by execute and used by both the success path and onError, so execute
     * must run before any reply can arrive.
     */
    private OnSimpleCompleteListener handlers;

    @Inject
    protected LoadUserDataCommand loadUserData;
    @Inject
    protected LoadPhotosWithAllSizesCommand loadPhotosWithAllSizes;
    @Inject
    protected ApiParser parser;
    @Inject
    protected DialogUtil dialogUtil;
    @Inject
    protected UserManager userManager;
    @Inject
    protected HttpRestUtil httpRestUtil;



    private SimplePhotoRequest request;

    @InjectResource(R.string.loading)
    protected String loading;
    @InjectResource(R.string.confirm_photo_deletion)
    protected String confirm;
    @InjectResource(R.string.yes)
    protected String yes;
    @InjectResource(R.string.no)
    protected String no;

    public void execute(Context context, OnSimpleCompleteListener lis, SimplePhotoRequest request) {

        this.context = context;
        handlers = lis;
        // The reply is read as a SimpleResponse, and the cookie is taken here, so a request sent
        // after the dialog still carries the session that was current when execute ran.
        input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        this.request = request;

        // Nothing is posted until this listener fires, so the request and input stored above must
        // already be set by then.
        dialogUtil.showOkCancelDialog(context, "", confirm, yes, no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                onConfirmedDelete();

            }
        });

    }

    private void onConfirmedDelete() {

        dialog = setupSlider(loading, context);

        sendRequest();

    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.DELETE_PHOTO_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {

        if(hasInValidEntity(result, SimpleResponse.class)) {
            onError(DELETE_PHOTO_ERROR, new Exception());
            return;
        }

        final SimpleResponse response = (SimpleResponse) result.getResponseEntity().getBody();

        if(hasError(response, DELETE_PHOTO_ERROR)) return;

        // The deletion is not reported yet: the caller hears of it only after the chained user and
        // photo reloads finish, so it sees refreshed data.
        loadUserData.execute(context, this);

    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        final String resultCode = result.getResultCode();

        // Codes are matched as literal strings: "UserLoadComplete" starts the photo reload,
        // "LoadPhotosWithAllSizesComplete" ends the chain, and any other code goes to the
        // inherited handling.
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
        handlers.onComplete(new SimpleCompleteResult(DELETE_PHOTO_COMPLETE));
    }

    @Override
    public void onError(String result, Exception ex) {
        // Also reached from the invalid-entity check in onHttpResponse, which passes a bare
        // Exception, so in that case the listener gets only the code and no cause.
        dismissSlider(dialog);
        handlers.onError(result, ex);
        super.onError(result, ex);
    }
}
