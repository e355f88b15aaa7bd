/*
 * Submits the wizard's profile edit as an authenticated POST, then runs a chain of commands before
 * reporting to the caller. Each sub-command gets this object as its listener, and onOtherResponse
 * reads each result code to start the next step: photo upload, then setting the uploaded picture
 * as the profile photo, then loading user data, then loading photos in all sizes. Without an
 * avatar, the chain goes straight to loading user data. The loading slider shown in execute stays
 * up until the final step or an error dismisses it. execute must run first, since it sets the
 * context, listener, request and input that every later step reads.
 */
package com.belnonix.controller.dashboard.commands;

import android.content.Context;
import android.net.Uri;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.profile.commands.SetPhotoProfileCommand;
import com.belnonix.controller.profile.commands.UploadPhotoCommand;
import com.belnonix.controller.setup.commands.data.LoadPhotosWithAllSizesCommand;
import com.belnonix.controller.setup.commands.data.LoadUserDataCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.SimplePhotoRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.model.api.communication.WizardEditRequest;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.IntegerResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class UpdateProfileFromWizardCommand extends HttpCommand {

    public final static String WIZARD_EDIT_COMPLETE = "WizardEditComplete";
    public final static String WIZARD_EDIT_ERROR = "WizardEditError";

    @InjectResource(R.string.loading)
    protected String loading;

    @Inject
    protected HttpRestUtil httpRestUtil;

    @Inject
    protected ApiParser parser;

    @Inject
    protected UserManager userManager;

    @Inject
    protected LoadPhotosWithAllSizesCommand loadPhotosWithAllSizes;

    @Inject
    protected SetPhotoProfileCommand setPhotoProfileCommand;

    @Inject
    protected LoadUserDataCommand loadUserData;

    @Inject
    protected UploadPhotoCommand uploadPhotoCommand;

    private OnSimpleCompleteListener handlers;
    private WizardEditRequest request;
    private Uri avatarUri;

    public UpdateProfileFromWizardCommand() {
    }

    /**
     * Keeps every argument in a field because the HTTP and sub-command callbacks arrive later and
     * read them from there, so a second call before the first finishes would overwrite them.
     */
    public void execute(Context context, OnSimpleCompleteListener handlers,
                        WizardEditRequest request, Uri avatarUri) {
        this.context = context;
        this.handlers = handlers;
        // Tells the HTTP layer to parse the reply as SimpleResponse and sends the session cookie
        // from UserManager.
        this.input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        this.request = request;
        this.avatarUri = avatarUri;

        dialog = setupSlider(loading, context);
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.WIZARD_PROFILE_EDIT_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // An entity that is missing or of the wrong type becomes WIZARD_EDIT_ERROR with an empty
        // exception. A SimpleResponse that hasError flags stops the chain, and hasError receives
        // the same code.
        if (hasInValidEntity(result, SimpleResponse.class)) {
            onError(WIZARD_EDIT_ERROR, new Exception());
        } else {
            if (hasError((SimpleResponse) result.getResponseEntity().getBody(), WIZARD_EDIT_ERROR)) {
                return;
            } else if (avatarUri == null) {
                loadUserData.execute(context, this);
            } else {
                uploadPhotoCommand.execute(context, this, avatarUri, 0);
            }
        }
    }

    /**
     * Routes sub-command results by code. With an avatar they arrive as PhotoUploadComplete,
     * PhotoProfileComplete, UserLoadComplete, then LoadPhotosWithAllSizesComplete. Without one,
     * only the last two arrive. Any other code goes to the base class.
     */
    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        switch (result.getResultCode()) {
            case "PhotoUploadComplete":
                onPhotoUploadComplete(result);
                break;
            case "LoadPhotosWithAllSizesComplete":
                onUploadComplete();
                break;
            case "PhotoProfileComplete":
                loadUserData.execute(context, this);
                break;
            case "UserLoadComplete":
                loadPhotosWithAllSizes.execute(context, this);
                break;
            default:
                super.onOtherResponse(result);
                break;
        }
    }

    /**
     * A result that is not an IntegerResult carries no picture id, so the profile photo step is
     * skipped and the chain goes on with user data. With an id, for example 42, the request is
     * sent with pic_id "42".
     */
    private void onPhotoUploadComplete(SimpleCompleteResult result) {
        if (!(result instanceof IntegerResult)) {
            loadUserData.execute(context, this);
            return;
        }

        int pictureId = ((IntegerResult) result).getValue();

        SimplePhotoRequest photoRequest = new SimplePhotoRequest();
        photoRequest.setPic_id(Integer.toString(pictureId));

        setPhotoProfileCommand.execute(context, this, photoRequest);
    }

    /**
     * Final step of the chain: closes the slider and reports WIZARD_EDIT_COMPLETE to the caller's
     * listener.
     */
    private void onUploadComplete() {
        dismissSlider(dialog);
        handlers.onComplete(new SimpleCompleteResult(WIZARD_EDIT_COMPLETE));
    }

    @Override
    public void onError(String errorCode, Exception exception) {
        dismissSlider(dialog);
        handlers.onError(errorCode, exception);

        super.onError(errorCode, exception);
    }
}
