/*
 * Fetches the friends list with an authenticated GET, flags each contact as a friend and passes
 * the batch to ContactManager.addFriends. It then reports FRIENDS_LOAD_COMPLETE or
 * FRIENDS_LOAD_ERROR to the listener from execute. execute saves the context and listener, builds
 * the request input from the authentication cookie and sends. The reply comes back to
 * onHttpResponse. Each execute overwrites the saved listener.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.FriendsResponse;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class LoadFriendsCommand extends HttpCommand {

    public static final String FRIENDS_LOAD_COMPLETE = "FriendsLoadComplete";
    public static final String FRIENDS_LOAD_ERROR = "FriendsLoadError";

    @Inject protected HttpRestUtil httpRestUtil;
    @Inject protected UserManager userManager;
    @Inject protected ContactManager contactManager;
    @Inject protected ApiParser parser;

    /**
     * Stored by execute; both onHttpResponse and onError report to it.
     */
    private OnSimpleCompleteListener handlers;

    public LoadFriendsCommand() {

    }

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        input = new HttpRestUtilInput(FriendsResponse.class, userManager.getAuthenticationCookie());
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendGET(ApiUrls.FRIENDS_GET, this, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // A body that is not a valid FriendsResponse becomes FRIENDS_LOAD_ERROR with a bare
        // Exception, routed to the listener through onError.
        if (hasInValidEntity(result, FriendsResponse.class)) {
            onError(FRIENDS_LOAD_ERROR, new Exception());
            return;
        }
        FriendsResponse response = (FriendsResponse) result.getResponseEntity().getBody();
        // If hasError reports a problem, the method returns without calling the listener itself.
        if (hasError(response, FRIENDS_LOAD_ERROR)) {
            return;
        }
        // A missing list still reports success without calling addFriends, so chained loads
        // continue.
        if (response.getFriends() == null) {
            handlers.onComplete(new SimpleCompleteResult(FRIENDS_LOAD_COMPLETE));
            return;
        }
        List<RawContact> friends = new ArrayList<>();
        // Null entries are skipped. For example, [null, A, B] sends two friend-flagged contacts to
        // addFriends.
        for (RawContact contact : response.getFriends()) {
            if (contact == null) {
                continue;
            }
            contact.setFriend(true);
            friends.add(contact);
        }

        contactManager.addFriends(friends);

        handlers.onComplete(new SimpleCompleteResult(FRIENDS_LOAD_COMPLETE));
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // The listener is told first, then the inherited error handling runs.
        handlers.onError(resultCode, e);
        super.onError(resultCode, e);
    }
}
