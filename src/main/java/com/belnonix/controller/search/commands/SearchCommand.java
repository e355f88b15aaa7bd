/*
 * Sends a search request to the server as an authenticated POST and reports the outcome to one
 * listener. execute stores the listener and the request, records the request as the recent search
 * in ContactManager, may show a loading slider, then calls sendRequest; the HTTP layer calls back
 * onHttpResponse on this command. A valid SearchResponse is saved as the search results before the
 * listener gets SEARCH_COMPLETE, so the listener can read the results from ContactManager at once.
 * Failures go through onError, which closes the slider and notifies the listener.
 */
package com.belnonix.controller.search.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.SearchRequest;
import com.belnonix.model.api.communication.SearchResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class SearchCommand extends HttpCommand {

    public static final String SEARCH_ERROR = "SearchError";
    public static final String SEARCH_COMPLETE = "SearchComplete";

    @Inject
    protected ApiParser parser;
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected ContactManager contactManager;
    @Inject
    protected UserManager userManager;

    @InjectResource(R.string.loading) protected String loading;
    private OnSimpleCompleteListener handlers;
    private SearchRequest request;
    /**
     * Defaults to showing the slider; setNotSilent must be called before execute to affect that
     * call.
     */
    private boolean notSilent = true;

    public void execute(Context context, OnSimpleCompleteListener handlers, SearchRequest request) {
        this.context = context;
        this.handlers = handlers;
        // Pairs the expected response type with the authentication cookie, which is read again on
        // every execute.
        input = new HttpRestUtilInput(SearchResponse.class, userManager.getAuthenticationCookie());
        this.request = request;
        // dialog is only assigned here, so in silent mode dismissSlider later receives whatever
        // dialog the field already held.
        if(notSilent) dialog = setupSlider(loading, context);
        contactManager.setRecentSearchRequest(request);

        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.SEARCH_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        if(hasInValidEntity(result, SearchResponse.class)){
            onError(SEARCH_ERROR, new Exception());
            return;
        }

        SearchResponse response = (SearchResponse) result.getResponseEntity().getBody();
        if(hasError(response, SEARCH_ERROR)) return;

        contactManager.setSearchResults(response.getUser());
        dismissSlider(dialog);
        handlers.onComplete(new SimpleCompleteResult(SEARCH_COMPLETE));
    }

    @Override
    public void onError(String tag, Exception ex) {
        dismissSlider(dialog);
        handlers.onError(tag, ex);
        super.onError(tag, ex);
    }

    public void setNotSilent(boolean notSilent) {
        this.notSilent = notSilent;
    }
}
