/*
 * Fetches the favorites list with an authenticated GET, flags each contact as a favorite and hands
 * the batch to ContactManager.addFavorites. It then reports FAVORITES_LOAD_COMPLETE or
 * FAVORITES_LOAD_ERROR to the listener given to execute. execute stores the context and listener,
 * builds the input from the authentication cookie and sends. onHttpResponse handles the reply. A
 * later execute replaces the stored listener.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.FavoritesResponse;
import com.belnonix.model.api.raw.RawContact;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class LoadFavoritesCommand extends HttpCommand {

    public static final String FAVORITES_LOAD_COMPLETE = "FavoritesLoadComplete";
    public static final String FAVORITES_LOAD_ERROR = "FavoritesLoadError";

    @Inject protected HttpRestUtil httpRestUtil;
    @Inject protected UserManager userManager;
    @Inject protected ContactManager contactManager;

    /**
     * Set by execute; both onHttpResponse and onError report to it.
     */
    private OnSimpleCompleteListener handlers;

    public LoadFavoritesCommand() {

    }

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        input = new HttpRestUtilInput(FavoritesResponse.class, userManager.getAuthenticationCookie());
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendGET(ApiUrls.FAVORITES_GET, this, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // A failed entity check turns into FAVORITES_LOAD_ERROR with a bare Exception, sent to the
        // listener via onError.
        if (hasInValidEntity(result, FavoritesResponse.class)) {
            onError(FAVORITES_LOAD_ERROR, new Exception());
            return;
        }
        FavoritesResponse response = (FavoritesResponse) result.getResponseEntity().getBody();
        // When hasError returns true, the method stops here without calling the listener itself.
        if (hasError(response, FAVORITES_LOAD_ERROR)) {
            return;
        }
        // A null list reports success without calling addFavorites, so a chain waiting on this
        // code still moves on.
        if (response.getFavorites() == null) {
            handlers.onComplete(new SimpleCompleteResult(FAVORITES_LOAD_COMPLETE));
            return;
        }
        List<RawContact> favorites = new ArrayList<>();
        // Null entries are dropped. For example, [A, null] sends one favorite-flagged contact to
        // addFavorites.
        for (RawContact contact : response.getFavorites()) {
            if (contact == null) {
                continue;
            }
            contact.setFavorite(true);
            favorites.add(contact);
        }

        contactManager.addFavorites(favorites);

        handlers.onComplete(new SimpleCompleteResult(FAVORITES_LOAD_COMPLETE));
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // The listener is told first, then the inherited error handling runs.
        handlers.onError(resultCode, e);
        super.onError(resultCode, e);
    }
}
