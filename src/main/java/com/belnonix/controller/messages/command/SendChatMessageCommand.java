/*
 * Sends a chat message, then refreshes the chat and the coin balance before it reports success.
 * execute opens a loading slider and POSTs the SendChatRequest. If the server accepts it,
 * LoadChatMessagesCommand reloads that contact's messages, with no slider of its own and this
 * command as its listener. onOtherResponse then chains a coin reload and finally closes the slider
 * and sends CHAT_MESSAGE_SEND_COMPLETE. Errors from the POST or from the nested load both reach
 * onError.
 */
package com.belnonix.controller.messages.command;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.buycoins.commands.GetCoinsCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.ChatRequest;
import com.belnonix.model.api.communication.ChatResponse;
import com.belnonix.model.api.communication.SendChatRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class SendChatMessageCommand extends HttpCommand {

    public static final String CHAT_MESSAGE_SEND_COMPLETE = "ChatMessageSendComplete";
    public static final String CHAT_MESSAGE_SEND_ERROR = "ChatMessageSendError";

    private OnSimpleCompleteListener handlers;
    private SendChatRequest request;

    @Inject
    protected UserManager userManager;
    @InjectResource(R.string.loading)
    protected String loading;
    @Inject
    protected ContactManager contactManager;
    @Inject
    protected LoadChatMessagesCommand loadChatMessages;
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected ApiParser parser;
    @Inject
    protected GetCoinsCommand getCoins;

    public void execute(Context context, OnSimpleCompleteListener handlers, SendChatRequest request) {
        this.context = context;
        this.handlers = handlers;
        this.input = new HttpRestUtilInput(ChatResponse.class, userManager.getAuthenticationCookie());
        this.request = request;

        // A slider is always shown here; it stays open through the message reload and the coin
        // reload and closes only on the last step or on an error.
        this.dialog = setupSlider(loading, context);

        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.SEND_CHAT_MESSAGE_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult<?> result) {
        if (hasInValidEntity(result, SimpleResponse.class)) {
            onError(CHAT_MESSAGE_SEND_ERROR, new Exception());
            return;
        }

        SimpleResponse response = ((HttpRestResult<SimpleResponse>) result).getResponseEntity().getBody();
        // A send rejected in the response body stops the chain here, so neither the messages nor
        // the coins are reloaded.
        if (hasError(response, CHAT_MESSAGE_SEND_ERROR)) {
            return;
        }

        // The reload targets the same conversation: the recipient of the sent message becomes the
        // contact_id.
        ChatRequest myRequest = new ChatRequest();
        myRequest.setContact_id(request.getSendto());

        // The nested command must open no slider, because this command's own slider is still
        // showing and is the one dismissed later.
        loadChatMessages.setNotSilent(false);
        loadChatMessages.execute(context, this, myRequest);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        // "ChatMessagesLoadComplete" is the code LoadChatMessagesCommand reports, so the coin
        // reload starts only after the message merge has finished.
        switch (result.getResultCode()) {
            case "ChatMessagesLoadComplete":
                getCoins.execute(context, this);
                break;
            case "CoinsLoadComplete":
                dismissSlider(dialog);
                handlers.onComplete(new SimpleCompleteResult(CHAT_MESSAGE_SEND_COMPLETE));
                break;
            default:
                super.onOtherResponse(result);
        }
    }

    @Override
    public void onError(String errorCode, Exception e) {
        // The nested chat load calls this method through its handlers field, so its failures also
        // reach the caller and close this command's slider.
        handlers.onError(errorCode, e);
        dismissSlider(dialog);
        super.onError(errorCode, e);
    }


}
