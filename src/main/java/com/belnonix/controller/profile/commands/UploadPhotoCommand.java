/*
 * Uploads a picked photo as a Base64 picture through a chain of asynchronous steps, each reporting
 * back to onOtherResponse through this command. execute stores the context, listener and rotation,
 * shows a loading slider and starts loading the bitmap from the URI. The bitmap is rotated when
 * rotation is non-zero, then encoded, then posted by onEncodingComplete. A valid response yields
 * the new photo id, the photos in all sizes are reloaded, and only then is the listener told of
 * success. Failures go through onError, which dismisses the slider and notifies the listener.
 */
package com.belnonix.controller.profile.commands;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadPhotosWithAllSizesCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.SimplePhotoResponse;
import com.belnonix.model.api.communication.UploadPhotoRequest;
import com.belnonix.model.results.BitmapResult;
import com.belnonix.utils.design.Base64AsyncEncoder;
import com.belnonix.utils.design.BitmapRotator;
import com.belnonix.utils.network.BitmapLoader;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.IntegerResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.model.results.StringResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class UploadPhotoCommand extends HttpCommand
{
    /**
     * Result code of the IntegerResult sent to the listener on success; its value is the uploaded
     * photo's id.
     */
    public static final String PHOTO_UPLOAD_COMPLETE = "PhotoUploadComplete";
    /**
     * Error code passed to onError when the response entity is invalid or when an encoding step
     * returns something other than a string.
     */
    public static final String PHOTO_UPLOAD_ERROR = "PhotoUploadError";

    @Inject
    protected ApiParser parser;
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected UserManager userManager;
    @Inject
    protected LoadPhotosWithAllSizesCommand loadPhotosWithAllSizes;

    @InjectResource(R.string.loading)
    protected String loading;

    /**
     * Built only in onEncodingComplete, which sets it before calling sendRequest; sendRequest
     * posts whatever is stored here.
     */
    private UploadPhotoRequest request;
    private OnSimpleCompleteListener handlers;
    /**
     * Taken from the response before the size reload starts, and read by onUploadComplete when
     * that reload reports back.
     */
    private int photoId;
    /**
     * Degrees passed to BitmapRotator; zero skips the rotation step entirely.
     */
    private int rotation;

    public void execute(Context context, OnSimpleCompleteListener handlers, Uri profilePhotoUri, int rotation)
    {
        this.context = context;
        this.handlers = handlers;
        // The input names SimplePhotoResponse as the expected body type, which onHttpResponse
        // checks before casting, and carries the user's authentication cookie with the POST.
        this.input = new HttpRestUtilInput(SimplePhotoResponse.class,
                userManager.getAuthenticationCookie());
        this.rotation = rotation;

        // The slider stays up across all steps until onUploadComplete or onError dismisses it.
        dialog = setupSlider(loading, context);

        BitmapLoader loader = new BitmapLoader(
                context,
                this, R.drawable.profile_photo_full, true);
        loader.execute(profilePhotoUri.toString());
    }

    @Override
    protected void sendRequest()
    {
        httpRestUtil.sendPOST(ApiUrls.UPLOAD_PHOTO_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult requestResult)
    {
        if (hasInValidEntity(requestResult, SimplePhotoResponse.class))
        {
            onError(PHOTO_UPLOAD_ERROR, new Exception());
            return;
        }

        SimplePhotoResponse response = (SimplePhotoResponse) requestResult.getResponseEntity().getBody();
        if (hasError(response, PHOTO_UPLOAD_ERROR))
            return;

        photoId = response.getPic_id();
        // Success is not reported here; the reload reports back as LoadPhotosWithAllSizesComplete,
        // which leads to onUploadComplete.
        loadPhotosWithAllSizes.execute(context, this);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result)
    {
        switch (result.getResultCode())
        {
            case "BitmapLoadComplete":
                if (result instanceof BitmapResult)
                {
                    onBitmapLoad((BitmapResult) result);
                    return;
                }
                // falls through to the encoding handling
            case "AsyncEncodingComplete":
                // Reached by an encoding result or by a bitmap-load result that carried no bitmap;
                // anything but a StringResult ends the upload with PHOTO_UPLOAD_ERROR.
                if (result instanceof StringResult)
                {
                    onEncodingComplete((StringResult) result);
                    return;
                }
                onError(PHOTO_UPLOAD_ERROR, new Exception());
                return;
            case "LoadPhotosWithAllSizesComplete":
                onUploadComplete();
                return;
            case "BitmapRotatedComplete":
                if (result instanceof BitmapResult)
                {
                    encodeBitmap((BitmapResult) result);
                    return;
                }
                // A rotation result without a bitmap, like any unmatched code, is left to the base
                // class.
                break;
        }
        super.onOtherResponse(result);
    }

    private void onBitmapLoad(BitmapResult result)
    {
        // For example rotation 90 sends the bitmap through BitmapRotator, whose result returns as
        // BitmapRotatedComplete before encoding; rotation 0 encodes the loaded bitmap directly.
        if (rotation != 0)
        {
            BitmapRotator rotator = new BitmapRotator(context, this, rotation);
            rotator.execute(result.getBitmap());
        } else
            encodeBitmap(result);
    }

    private void encodeBitmap(BitmapResult result)
    {
        Base64AsyncEncoder encoder = new Base64AsyncEncoder(context, this);
        encoder.execute(result.getBitmap());
    }

    private void onUploadComplete()
    {
        dismissSlider(dialog);
        handlers.onComplete(new IntegerResult(PHOTO_UPLOAD_COMPLETE, photoId));
    }

    private void onEncodingComplete(StringResult result)
    {
        request = new UploadPhotoRequest();
        request.setPicture(result.getTextResult());
        sendRequest();
    }

    @Override
    public void onError(String errorCode, Exception e)
    {
        dismissSlider(dialog);
        handlers.onError(errorCode, e);
        // The slider is dismissed and the listener told before the base class handles the error.
        super.onError(errorCode, e);
    }
}
