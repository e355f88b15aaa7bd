/*
 * Requests pictures with an authenticated POST whose body is the given PictureRequest. It reports
 * either a PictureListResult with PHOTO_LOAD_COMPLETE, the pictures and the requested size, or
 * PHOTO_LOAD_ERROR. Unlike the other loaders it stores nothing itself; the pictures go only to the
 * listener. The request is kept in a field because sendRequest posts it and onHttpResponse reads
 * its size.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.PictureRequest;
import com.belnonix.model.api.communication.PictureResponse;
import com.belnonix.model.api.raw.RawPicture;
import com.belnonix.model.results.PictureListResult;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class LoadPhotosCommand extends HttpCommand {

    public static final String PHOTO_LOAD_COMPLETE    = "PhotoLoadComplete";
    public static final String PHOTO_LOAD_ERROR       = "PhotoLoadError";

    @Inject protected HttpRestUtil httpRestUtil;
    @Inject protected UserManager userManager;
    @Inject protected ApiParser parser;

    private OnSimpleCompleteListener handlers;
    /**
     * Set by execute before the request is sent; its size is copied into every result, so each
     * result is tagged with the size that was asked for.
     */
    private PictureRequest request;

    public LoadPhotosCommand() {

    }

    public void execute(Context context, OnSimpleCompleteListener handlers, PictureRequest request) {
        this.context = context;
        this.handlers = handlers;

        input = new HttpRestUtilInput(PictureResponse.class, userManager.getAuthenticationCookie());
        // Assigned before sendRequest, because sendRequest posts this object as the request body.
        this.request = request;
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.PHOTO_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // A body that fails the PictureResponse check becomes PHOTO_LOAD_ERROR with a bare
        // Exception, routed through onError.
        if (hasInValidEntity(result, PictureResponse.class)) {
            onError(PHOTO_LOAD_ERROR, new Exception());
            return;
        }

        PictureResponse response = (PictureResponse) result.getResponseEntity().getBody();
        // If hasError reports true, the method returns without calling the listener itself.
        if (hasError(response, PHOTO_LOAD_ERROR)) {
            return;
        }

        ArrayList<RawPicture> pictures = new ArrayList<>();

        // Null pictures reach the listener as an empty list, never null.
        if (response.getPictures() == null) {
            handlers.onComplete(new PictureListResult(PHOTO_LOAD_COMPLETE, pictures, request.getSize()));
            return;
        }

        // The list is passed exactly as the response holds it; null entries are not filtered out,
        // unlike in the contact loaders.
        handlers.onComplete(new PictureListResult(PHOTO_LOAD_COMPLETE, response.getPictures(), request.getSize()));
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // The listener is told first, then the inherited error handling runs.
        handlers.onError(resultCode, e);
        super.onError(resultCode, e);
    }
}
