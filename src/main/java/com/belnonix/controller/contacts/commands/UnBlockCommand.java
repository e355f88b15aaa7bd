/*
 * Unblocks a contact on the server and then reloads the social data before reporting success.
 * execute records the listener, the request and an authenticated HttpRestUtilInput, opens the
 * loading slider and posts to UNBLOCK_POST straight away, with no confirmation. onHttpResponse
 * validates the reply and starts LoadSocialDataCommand with this command as its listener. Its
 * "LoadSocialDataComplete" code, matched in onOtherResponse, closes the slider and reports
 * UNBLOCK_COMPLETE. Failures go through onError.
 */
package com.belnonix.controller.contacts.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadSocialDataCommand;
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
 * Performs UnBlockRequest to server with given contact info and reloads social data
 */
public class UnBlockCommand extends HttpCommand {

    public UnBlockCommand() {
    }

    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected LoadSocialDataCommand loadSocialData;
    @Inject
    protected UserManager userManager;
    @Inject
    protected ApiParser parser;
    @Inject
    protected DialogUtil dialogUtil;

    public static final String UNBLOCK_COMPLETE = "UnBlockComplete";
    public static final String UNBLOCK_ERROR = "UnBlockError";

    @InjectResource(R.string.yes)
    protected String yes;
    @InjectResource(R.string.no)
    protected String no;
    @InjectResource(R.string.loading)
    protected String loading;


    /**
     * Stored because the reply and the reload result arrive later; a new execute on the same
     * instance replaces them.
     */
    private OnSimpleCompleteListener handlers;
    private SimpleContactRequest request;

    public void execute(Context context, OnSimpleCompleteListener handlers, SimpleContactRequest request) {
        this.context = context;
        this.handlers = handlers;
        this.input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        this.request = request;

        // Kept in dialog so that both completion and error paths can close it.
        this.dialog = setupSlider(loading, this.context);
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.UNBLOCK_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult response) {
        // Reports UNBLOCK_ERROR when the response body cannot be used, and skips the social data
        // reload.
        if (hasInValidEntity(response, SimpleResponse.class)) {
            onError(UNBLOCK_ERROR, new Exception());
            return;
        }

        SimpleResponse simpleResponse = (SimpleResponse) response.getResponseEntity().getBody();
        // When hasError returns true, the reload is skipped and the method returns.
        if (hasError(simpleResponse, UNBLOCK_ERROR)) return;

        // This command is passed as the listener, so the reload's finish is seen in
        // onOtherResponse rather than here.
        loadSocialData.execute(this.context, this);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        switch (result.getResultCode()) {
            case "LoadSocialDataComplete":
                onUploadComplete();
                break;
            default:
                // Result codes other than the social data completion are handed to the superclass.
                super.onOtherResponse(result);
        }
    }

    private void onUploadComplete() {
        dismissSlider(this.dialog);
        handlers.onComplete(new SimpleCompleteResult(UNBLOCK_COMPLETE));
    }

    @Override
    public void onError(String message, Exception e) {
        // The slider is closed first, then the caller's listener is told, then the superclass
        // handles the error.
        dismissSlider(this.dialog);
        handlers.onError(message, e);
        super.onError(message, e);
    }
}
