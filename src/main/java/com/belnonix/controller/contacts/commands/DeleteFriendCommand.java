/*
 * Removes a friend on the server, then reloads the friends list before telling the caller it
 * succeeded. The flow matches the favorite deletion. execute stores state and either shows a
 * confirmation or, when hasConfirmed is true, skips it. onConfirmedDelete shows the loading slider
 * and posts to DELETE_FRIEND_POST. onHttpResponse rejects bad replies and starts
 * LoadFriendsCommand with this command as its listener. When "FriendsLoadComplete" reaches
 * onOtherResponse, the slider is closed and DELETE_FRIEND_COMPLETE is sent. Every failure passes
 * through onError.
 */
package com.belnonix.controller.contacts.commands;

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

/**
 * Sends a delete friend request to server with given contact info (after confirmation) and reloads friends
 */
public class DeleteFriendCommand extends HttpCommand {

    public DeleteFriendCommand() {
    }

    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected LoadFriendsCommand loadFriends;
    @Inject
    protected UserManager userManager;
    @Inject
    protected ApiParser parser;
    @Inject
    protected DialogUtil dialogUtil;

    public static final String DELETE_FRIEND_COMPLETE = "DeleteFriendComplete";
    public static final String DELETE_FRIEND_ERROR = "DeleteFriendError";

    @InjectResource(R.string.confirm_freund_deletion)
    protected String confirm;
    @InjectResource(R.string.yes)
    protected String yes;
    @InjectResource(R.string.no)
    protected String no;
    @InjectResource(R.string.loading)
    protected String loading;


    /**
     * Set on each execute and read only from later callbacks, so one instance handles one deletion
     * at a time.
     */
    private OnSimpleCompleteListener handlers;
    private SimpleContactRequest request;

    /**
     * Defaults hasConfirmed to false, so the user is always asked.
     */
    public void execute(Context context, final OnSimpleCompleteListener handlers, SimpleContactRequest request) {
        execute(context, handlers, request, false);
    }

    /**
     * Pass hasConfirmed true when the caller has already obtained consent; the request is then
     * posted at once, without a dialog.
     */
    public void execute(Context context, final OnSimpleCompleteListener handlers, final SimpleContactRequest request, final boolean hasConfirmed) {
        this.context = context;
        this.handlers = handlers;
        this.input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        this.request = request;

        if (hasConfirmed) {
            onConfirmedDelete();
            return;
        }

        // The deletion starts only from this onClick; nothing else in execute sends the request or
        // notifies the handlers.
        dialogUtil.showOkCancelDialog(context, "", confirm, yes, no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onConfirmedDelete();
            }
        });
    }

    private void onConfirmedDelete(){
        // The slider reference is kept in the inherited dialog field for onUploadComplete and
        // onError to close.
        this.dialog = setupSlider(loading, this.context);
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.DELETE_FRIEND_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult response) {
        // Stops here with DELETE_FRIEND_ERROR when the response body is missing or not a
        // SimpleResponse, so the friends list is not reloaded.
        if (hasInValidEntity(response, SimpleResponse.class)) {
            onError(DELETE_FRIEND_ERROR, new Exception());
            return;
        }

        SimpleResponse simpleResponse = (SimpleResponse) response.getResponseEntity().getBody();
        // hasError receives the error code; when it returns true the method ends without
        // reloading.
        if (hasError(simpleResponse, DELETE_FRIEND_ERROR)) return;

        // The reload reports back to this command, and its completion code is matched in
        // onOtherResponse.
        loadFriends.execute(this.context, this);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        switch (result.getResultCode()) {
            case "FriendsLoadComplete":
                onUploadComplete();
                break;
            default:
                super.onOtherResponse(result);
        }
    }

    private void onUploadComplete() {
        dismissSlider(this.dialog);
        handlers.onComplete(new SimpleCompleteResult(DELETE_FRIEND_COMPLETE));
    }

    @Override
    public void onError(String message, Exception e) {
        // Clears the loading view, forwards the failure to the caller, and then lets the
        // superclass handle it.
        dismissSlider(this.dialog);
        handlers.onError(message, e);
        super.onError(message, e);
    }
}
