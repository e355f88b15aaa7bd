/*
 * Chains three loads in a fixed order: friends, then favorites, then blacklist. It passes itself
 * as listener to each and starts the next load when the previous one reports its complete code.
 * After the blacklist it reports LOAD_CONTACTS_COMPLETE to its own listener. An error from any
 * step is forwarded unchanged and the chain stops there.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.controller.LoadCommand;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class LoadContactsCommand extends LoadCommand implements OnSimpleCompleteListener {

    public static final String LOAD_CONTACTS_COMPLETE   = "LoadContactsComplete";
    public static final String LOAD_CONTACTS_ERROR      = "LoadContactsError";

    @Inject protected LoadFriendsCommand loadFriends;
    @Inject protected LoadFavoritesCommand loadFavorites;
    @Inject protected LoadBlackListCommand loadBlackList;

    /**
     * Kept so that onComplete can hand the same context to the favorites and blacklist loads.
     */
    private Context context;
    private OnSimpleCompleteListener handlers;

    public LoadContactsCommand() {

    }

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        loadFriends.execute(context, this);
    }


    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A null result or null code ends the chain with LOAD_CONTACTS_ERROR.
        if (result == null || result.getResultCode() == null) {
            onError(LOAD_CONTACTS_ERROR, new Exception());
            return;
        }

        String code = result.getResultCode();

        // Codes not matched below are ignored, so an unexpected code leaves the chain waiting
        // without ever completing.
        if (code.equals(LoadFriendsCommand.FRIENDS_LOAD_COMPLETE)) {
            loadFavorites.execute(context, this);
        } else if (code.equals(LoadFavoritesCommand.FAVORITES_LOAD_COMPLETE)) {
            loadBlackList.execute(context, this);
        } else if (code.equals(LoadBlackListCommand.BLACK_LIST_LOAD_COMPLETE)) {
            handlers.onComplete(new SimpleCompleteResult(LOAD_CONTACTS_COMPLETE));
        }
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // The failing step's own code reaches the caller, for example FAVORITES_LOAD_ERROR rather
        // than LOAD_CONTACTS_ERROR.
        handlers.onError(resultCode, e);
    }
}
