/*
 * Sends a friend invitation, then refreshes the friends list and after that the coin balance, and
 * reports success only when both are done. execute stores the listener, request and authenticated
 * input, shows the loading slider and posts at once; there is no confirmation step. onHttpResponse
 * checks the reply and starts LoadFriendsCommand. In onOtherResponse, "FriendsLoadComplete" starts
 * GetCoinsCommand, and "CoinsLoadComplete" closes the slider and reports INVITE_FRIEND_COMPLETE.
 * The two reloads must therefore run in that order, each with this command as its listener.
 */
package com.belnonix.controller.contacts.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.buycoins.commands.GetCoinsCommand;
import com.belnonix.controller.setup.commands.data.LoadFriendsCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.model.api.communication.SimpleSendToRequest;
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
 * Performs InviteFriendRequest to server with given contact details, then reloads friends and coins
 */
public class InviteFriendCommand extends HttpCommand {

    public InviteFriendCommand() {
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
    @Inject
    protected GetCoinsCommand getCoins;

    public static final String INVITE_FRIEND_COMPLETE = "InviteFriendComplete";
    public static final String INVITE_FRIEND_ERROR = "InviteFriendError";

    @InjectResource(R.string.confirm_freund_deletion)
    protected String confirm;
    @InjectResource(R.string.yes)
    protected String yes;
    @InjectResource(R.string.no)
    protected String no;
    @InjectResource(R.string.loading)
    protected String loading;


    /**
     * Filled by execute and used by the later callbacks; reusing the instance before it finishes
     * overwrites them.
     */
    private OnSimpleCompleteListener handlers;
    private SimpleSendToRequest request;

    public void execute(Context context, OnSimpleCompleteListener handlers, SimpleSendToRequest request) {
        this.context = context;
        this.handlers = handlers;
        // Created before sendRequest so the POST carries the authentication cookie and knows to
        // expect a SimpleResponse.
        this.input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        this.request = request;

        // The slider is opened before the network call so that it covers the whole chain: invite,
        // friends reload and coins reload.
        this.dialog = setupSlider(loading, this.context);
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.INVITE_FRIEND_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult response) {
        // An invalid body ends the chain with INVITE_FRIEND_ERROR, and neither reload runs.
        if (hasInValidEntity(response, SimpleResponse.class)) {
            onError(INVITE_FRIEND_ERROR, new Exception());
            return;
        }

        SimpleResponse simpleResponse = (SimpleResponse) response.getResponseEntity().getBody();
        if (hasError(simpleResponse, INVITE_FRIEND_ERROR)) return;

        // First step of the reload chain; its completion comes back as "FriendsLoadComplete".
        loadFriends.execute(this.context, this);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        switch (result.getResultCode()) {
            case "FriendsLoadComplete":
                // The coins are fetched only after the friends reload has finished, so the two
                // loads never overlap.
                getCoins.execute(this.context, this);
                break;
            case "CoinsLoadComplete":
                // Only the second reload's completion ends the command.
                onUploadComplete();
                break;
            default:
                super.onOtherResponse(result);
        }
    }

    private void onUploadComplete() {
        dismissSlider(this.dialog);
        handlers.onComplete(new SimpleCompleteResult(INVITE_FRIEND_COMPLETE));
    }

    @Override
    public void onError(String message, Exception e) {
        // The slider is dismissed before the caller's handler sees the error, whichever step
        // failed.
        dismissSlider(this.dialog);
        handlers.onError(message, e);
        super.onError(message, e);
    }
}
