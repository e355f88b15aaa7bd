/*
 * Sends a gift as a chat message and then refreshes the data it affects, in a chain of three
 * commands that share one loading slider. The POST goes to the send-chat endpoint, and on a valid
 * reply it loads the chat messages for the recipient, passing itself as listener. On that load's
 * completion result it loads coins. Only when the coins result arrives is the slider dismissed and
 * the caller's listener told the send completed. An invalid reply goes to onError, which notifies
 * the caller and closes the slider.
 */
package com.belnonix.controller.gifts.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.buycoins.commands.GetCoinsCommand;
import com.belnonix.controller.messages.command.LoadChatMessagesCommand;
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

public class SendGiftCommand extends HttpCommand {

    public static final String CHAT_MESSAGE_SEND_COMPLETE = "ChatMessageSendComplete";
    public static final String CHAT_MESSAGE_SEND_ERROR = "ChatMessageSendError";

    @Inject
    protected HttpRestUtil httpRestUtil;

    @Inject
    protected ApiParser parser;

    @Inject
    protected UserManager userManager;

    /**
     * Both injected sub-commands report back to this command, so their result codes are handled in
     * onOtherResponse.
     */
    @Inject
    protected LoadChatMessagesCommand loadChatMessages;

    @Inject
    protected GetCoinsCommand getCoins;

    @Inject
    protected ContactManager contactManager;

    @InjectResource(R.string.loading)
    protected String loading;

    private OnSimpleCompleteListener handlers;

    private SendChatRequest request;

    public SendGiftCommand() {
        super();
    }

    public void execute(Context context, OnSimpleCompleteListener handlers,
                        SendChatRequest request) {
        this.context = context;
        this.handlers = handlers;
        this.input = new HttpRestUtilInput(ChatResponse.class, userManager.getAuthenticationCookie());
        this.request = request;
        this.dialog = setupSlider(loading, this.context);
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.SEND_CHAT_MESSAGE_POST, this, this.request, this.input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        if (hasInValidEntity(result, SimpleResponse.class)) {
            onError(CHAT_MESSAGE_SEND_ERROR, new Exception());
            return;
        }
        SimpleResponse response = (SimpleResponse) result.getResponseEntity().getBody();
        if (hasError(response, CHAT_MESSAGE_SEND_ERROR)) {
            return;
        }

        ChatRequest chatRequest = new ChatRequest();
        // The recipient id from the original send request becomes the contact whose conversation
        // is reloaded.
        chatRequest.setContact_id(this.request.getSendto());

        loadChatMessages.execute(context, this, chatRequest);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        // The codes are the sub-commands' completion strings matched literally; if either
        // command's code changed, its result would go to the base handler instead of advancing the
        // chain.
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
                break;
        }

    }

    @Override
    public void onError(String resultCode, Exception e) {
        // Unlike the present-list command, the caller is notified before the slider closes.
        handlers.onError(resultCode, e);
        dismissSlider(dialog);
        super.onError(resultCode, e);
    }
}
