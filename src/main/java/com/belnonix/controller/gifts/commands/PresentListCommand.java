/*
 * Fetches the list of available presents by POSTing the caller's request with the user's
 * authentication cookie, showing a loading slider meanwhile. execute stores the context, listener,
 * input and request before calling sendRequest, so those fields are set by the time the reply
 * arrives. onHttpResponse then either reports an error or keeps the parsed body in the public
 * response field and signals the listener with the complete code. Callers read the list from
 * response after that signal.
 */
package com.belnonix.controller.gifts.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.PresentListRequest;
import com.belnonix.model.api.communication.PresentListResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class PresentListCommand extends HttpCommand {

    public static final String GET_PRESENT_LIST = ApiUrls.getRestServer() + "message/getPresentList";

    public static final String PRESENT_LIST_COMPLETE = "RegisterComplete";
    public static final String PRESENT_LIST_ERROR = "RegisterError";

    @Inject
    protected HttpRestUtil httpRestUtil;

    @Inject
    protected ApiParser parser;

    @Inject
    protected UserManager userManager;

    @InjectResource(R.string.loading)
    protected String loading;

    private OnSimpleCompleteListener handlers;

    private PresentListRequest request;

    /**
     * Assigned from every valid reply body, even one that hasError then rejects, so read it only
     * after the complete signal.
     */
    public PresentListResponse response;

    public PresentListCommand() {
        super();
    }

    public void execute(Context context, OnSimpleCompleteListener handlers,
                        PresentListRequest request) {
        this.context = context;
        this.handlers = handlers;
        // The input names the body class to parse into and carries the session cookie for the
        // POST.
        this.input = new HttpRestUtilInput(PresentListResponse.class, userManager.getAuthenticationCookie());
        this.request = request;
        this.dialog = setupSlider(loading, this.context);
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(GET_PRESENT_LIST, this, this.request, this.input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        if (hasInValidEntity(result, PresentListResponse.class)) {
            onError(PRESENT_LIST_ERROR, new Exception());
            return;
        }
        response = (PresentListResponse) result.getResponseEntity().getBody();
        if (hasError(response, PRESENT_LIST_ERROR)) {
            // An early return here skips both dismissing the slider and calling onComplete in this
            // method.
            return;
        }
        dismissSlider(dialog);
        handlers.onComplete(new SimpleCompleteResult(PRESENT_LIST_COMPLETE));
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // The slider is closed before the listener hears of the error and before the base class
        // handles it.
        dismissSlider(dialog);
        handlers.onError(resultCode, e);
        super.onError(resultCode, e);
    }
}
