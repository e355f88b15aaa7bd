/*
 * Deletes a favorite contact on the server, then reloads the favorites before reporting success.
 * execute stores the context, listener, request and an authenticated HTTP input. It then either
 * asks the user to confirm or, in swipe mode, proceeds at once. The confirmed path shows a loading
 * slider and posts the request. A valid response starts LoadFavoritesCommand with this command as
 * listener, and its FavoritesLoadComplete result closes the slider and reports
 * DELETE_FAVORITE_COMPLETE. Every failure handled here closes the slider and passes the error to
 * the caller's listener before HttpCommand's own handling.
 */
package com.belnonix.controller.messages.command;

import android.content.Context;
import android.content.DialogInterface;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadFavoritesCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.SimpleContactRequest;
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

public class DeleteFavoriteCommand extends HttpCommand
{
    public static final String DELETE_FAVORITE_COMPLETE = "DeleteFavoriteComplete";
    public static final String DELETE_FAVORITE_ERROR = "DeleteFavoriteError";

    @InjectResource(R.string.no)
    protected String no;
    @InjectResource(R.string.yes)
    protected String yes;
    @InjectResource(R.string.loading)
    protected String loading;
    @InjectResource(R.string.confirm_favorite_deletion)
    protected String confirm;

    @Inject
    protected ApiParser parser;
    @Inject
    protected DialogUtil dialogUtil;
    @Inject
    protected UserManager userManager;
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected LoadFavoritesCommand loadFavorites;

    private SimpleContactRequest request;
    private OnSimpleCompleteListener handlers;

    /**
     * The default path always shows the confirmation dialog first.
     */
    public void execute(Context context, OnSimpleCompleteListener handlers, SimpleContactRequest request)
    {
        execute(context, handlers, request, false);
    }

    public void execute(Context context, OnSimpleCompleteListener handlers, SimpleContactRequest request, boolean isSwipeMode)
    {
        this.context = context;
        this.handlers = handlers;
        // The authentication cookie is read when execute is called, not when the request is sent.
        this.input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        this.request = request;
        // Swipe mode skips the dialog and deletes straight away.
        if (isSwipeMode)
        {
            onConfirmedDelete();
            return;
        }

        // The delete is reached only through this listener, so nothing is sent until the dialog
        // invokes it.
        dialogUtil.showOkCancelDialog(context, "", confirm, yes, no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onConfirmedDelete();
            }
        });
    }

    private void onConfirmedDelete()
    {
        // The slider is kept in the inherited dialog field so both the success and the error paths
        // can dismiss it.
        dialog = setupSlider(loading, context);
        sendRequest();
    }

    @Override
    protected void sendRequest()
    {
        // Passing this as the callback routes the server reply to onHttpResponse.
        httpRestUtil.sendPOST(ApiUrls.DELETE_FAVORITE_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result)
    {
        // A body that is not a SimpleResponse is reported as DELETE_FAVORITE_ERROR with a bare
        // exception.
        if (hasInValidEntity(result, SimpleResponse.class))
        {
            onError(DELETE_FAVORITE_ERROR, new Exception());
            return;
        }

        SimpleResponse response = (SimpleResponse) result.getResponseEntity().getBody();
        // When hasError returns true, processing stops here and no reload runs.
        if (hasError(response, DELETE_FAVORITE_ERROR)) return;

        // The reload reports back to this command, and its result arrives in onOtherResponse.
        loadFavorites.execute(context, this);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result)
    {
        switch (result.getResultCode())
        {
            // This literal must match the result code LoadFavoritesCommand sends; any other code
            // falls through to HttpCommand.
            case "FavoritesLoadComplete": onUploadComplete(); break;
            default: super.onOtherResponse(result); break;
        }
    }

    private void onUploadComplete()
    {
        dismissSlider(dialog);
        // handlers must not be null here or in onError, or these calls throw.
        handlers.onComplete(new SimpleCompleteResult(DELETE_FAVORITE_COMPLETE));
    }

    @Override
    public void onError(String error, Exception e)
    {
        // Order: hide the slider, tell the caller, then let HttpCommand handle the error.
        dismissSlider(dialog);
        handlers.onError(error, e);
        super.onError(error, e);
    }
}
