/*
 * Removes a friend on the server after the user confirms, then reloads the friend list before
 * reporting success. execute stores the context, listener, request and an authenticated HTTP
 * input, then shows a confirmation dialog. The confirmed path shows a loading slider and posts the
 * request. A valid response starts LoadFriendsCommand with this command as listener, and its
 * FriendsLoadComplete result closes the slider and reports DELETE_FRIEND_COMPLETE. Every failure
 * handled here closes the slider and forwards the error to the caller before HttpCommand's
 * handling.
 */
package com.belnonix.controller.messages.command;

import android.content.Context;
import android.content.DialogInterface;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadFriendsCommand;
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

public class DeleteFriendCommand extends HttpCommand
{
    public static final String DELETE_FRIEND_COMPLETE = "DeleteFriendComplete";
    public static final String DELETE_FRIEND_ERROR = "DeleteFriendError";

    @InjectResource(R.string.no)
    protected String no;
    @InjectResource(R.string.yes)
    protected String yes;
    @InjectResource(R.string.loading)
    protected String loading;
    @InjectResource(R.string.confirm_freund_deletion)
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
    protected LoadFriendsCommand loadFriends;

    private SimpleContactRequest request;
    private OnSimpleCompleteListener handlers;

    public void execute(Context context, OnSimpleCompleteListener handlers, SimpleContactRequest request)
    {
        this.context = context;
        this.handlers = handlers;
        // The authentication cookie is captured at execute time.
        this.input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        this.request = request;

        // There is no path that skips this dialog; the request is sent only from its listener.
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
        // The slider goes into the inherited dialog field so the completion and error paths can
        // dismiss it.
        dialog = setupSlider(loading, context);
        sendRequest();
    }

    @Override
    protected void sendRequest()
    {
        httpRestUtil.sendPOST(ApiUrls.DELETE_FRIEND_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result)
    {
        // A body that is not a SimpleResponse is reported as DELETE_FRIEND_ERROR with a bare
        // exception.
        if (hasInValidEntity(result, SimpleResponse.class))
        {
            onError(DELETE_FRIEND_ERROR, new Exception());
            return;
        }

        SimpleResponse response = (SimpleResponse) result.getResponseEntity().getBody();
        // When hasError returns true, the method stops here and the friend list is not reloaded.
        if (hasError(response, DELETE_FRIEND_ERROR)) return;

        // The reload reports back to this command, and its result code is matched in
        // onOtherResponse.
        loadFriends.execute(context, this);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result)
    {
        switch (result.getResultCode())
        {
            // This literal must equal the code LoadFriendsCommand sends; other codes go to
            // HttpCommand.
            case "FriendsLoadComplete": onUploadComplete(); break;
            default: super.onOtherResponse(result); break;
        }
    }

    private void onUploadComplete()
    {
        dismissSlider(dialog);
        // handlers must be non-null here and in onError.
        handlers.onComplete(new SimpleCompleteResult(DELETE_FRIEND_COMPLETE));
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
