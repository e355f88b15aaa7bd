/*
 * Fetches the user's blacklist with an authenticated GET, marks each returned contact as blocked
 * and passes the batch to ContactManager. It then reports BLACK_LIST_LOAD_COMPLETE or
 * BLACK_LIST_LOAD_ERROR to the listener given to execute. execute stores the context and listener,
 * builds the request input from the authentication cookie and sends. The reply arrives later in
 * onHttpResponse, which does all the work. Each call to execute replaces the stored listener.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.BlacklistResponse;
import com.belnonix.model.api.raw.RawContact;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class LoadBlackListCommand extends HttpCommand {

    public static final String BLACK_LIST_LOAD_COMPLETE = "BlackListLoadComplete";
    public static final String BLACK_LIST_LOAD_ERROR = "BlackListLoadError";

    @Inject protected HttpRestUtil httpRestUtil;
    @Inject protected UserManager userManager;
    @Inject protected ContactManager contactManager;

    /**
     * Set by execute and called from both onHttpResponse and onError, so execute must run before
     * any response can arrive.
     */
    private OnSimpleCompleteListener handlers;

    public LoadBlackListCommand() {

    }

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        input = new HttpRestUtilInput(BlacklistResponse.class, userManager.getAuthenticationCookie());
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendGET(ApiUrls.BLACKLIST_GET, this, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // A body that fails the BlacklistResponse check becomes an error with a bare Exception and
        // goes to the listener through onError.
        if (hasInValidEntity(result, BlacklistResponse.class)) {
            onError(BLACK_LIST_LOAD_ERROR, new Exception());
            return;
        }

        BlacklistResponse response = (BlacklistResponse) result.getResponseEntity().getBody();
        // When hasError reports a problem, this method returns without calling the listener
        // itself.
        if (hasError(response, BLACK_LIST_LOAD_ERROR)) {
            return;
        }

        // A missing list still counts as success, so a caller chained on the complete code carries
        // on with nothing stored.
        if (response.getBlacklist() == null) {
            handlers.onComplete(new SimpleCompleteResult(BLACK_LIST_LOAD_COMPLETE));
            return;
        }

        List<RawContact> contacts = new ArrayList<>();
        // Null entries are skipped. For example, a list [A, null, B] sends two contacts, both
        // flagged blocked, to addBlocked.
        for (RawContact contact : response.getBlacklist()) {
            if (contact == null) {
                continue;
            }
            contact.setBlocked(true);
            contacts.add(contact);
        }

        contactManager.addBlocked(contacts);
        handlers.onComplete(new SimpleCompleteResult(BLACK_LIST_LOAD_COMPLETE));
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // The listener is told first, then the inherited error handling runs.
        handlers.onError(resultCode, e);
        super.onError(resultCode, e);
    }
}
