/*
 * Loads a chat's messages from the server and merges them into the messages held by
 * ContactManager. execute stores the context, listener and request, optionally opens a loading
 * slider, and POSTs the request. A valid response is merged by message id, and then
 * LoadMessagesCommand runs with this command as its listener. Only its "MessagesLoadComplete"
 * code, seen in onOtherResponse, produces CHAT_MESSAGES_LOAD_COMPLETE for the caller. Any failure
 * on the way goes through onError, which tells the caller, closes the slider and defers to the
 * base class.
 */
package com.belnonix.controller.messages.command;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadMessagesCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.ChatMessage;
import com.belnonix.model.api.communication.ChatRequest;
import com.belnonix.model.api.communication.ChatResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class LoadChatMessagesCommand extends HttpCommand {

    public static final String CHAT_MESSAGES_LOAD_COMPLETE = "ChatMessagesLoadComplete";
    public static final String CHAT_MESSAGES_OLDER_LOAD_COMPLETE = "ChatMessagesOlderLoadComplete";
    public static final String CHAT_MESSAGES_LOAD_ERROR = "ChatMessagesLoadError";

    private OnSimpleCompleteListener handlers;
    private ChatRequest request;
    /**
     * When false, execute opens no slider; SendChatMessageCommand sets it to false because its own
     * slider is already showing while this command runs.
     */
    private boolean notSilent = true;

    @Inject
    protected UserManager userManager;
    @InjectResource(R.string.loading)
    protected String loading;
    @Inject
    protected ContactManager contactManager;
    @Inject
    protected LoadMessagesCommand loadMessages;
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected ApiParser parser;

    public void execute(Context context, OnSimpleCompleteListener handlers, ChatRequest request) {
        this.context = context;
        this.handlers = handlers;

        // The response is parsed as ChatResponse, and the user's authentication cookie goes with
        // the request.
        this.input = new HttpRestUtilInput(ChatResponse.class, userManager.getAuthenticationCookie());
        this.request = request;

        if (notSilent) {
            this.dialog = setupSlider(loading, context);
        }

        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendPOST(ApiUrls.CHAT_MESSAGES_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult<?> result) {
        // A missing or wrongly typed body is reported as CHAT_MESSAGES_LOAD_ERROR before any cast,
        // so the unchecked cast below only ever sees a ChatResponse.
        if (hasInValidEntity(result, ChatResponse.class)) {
            onError(CHAT_MESSAGES_LOAD_ERROR, new Exception());
            return;
        }

        ChatResponse response = ((HttpRestResult<ChatResponse>) result).getResponseEntity().getBody();
        // An error flagged inside the parsed body ends the chain here, before any message is
        // merged or the slider is closed.
        if (hasError(response, CHAT_MESSAGES_LOAD_ERROR)) {
            return;
        }
        dismissSlider(dialog);
        insertNewMessages(response.getMessages());
        // The caller is not notified yet; completion waits for this nested command's result code
        // in onOtherResponse.
        loadMessages.execute(context, this);
    }

    /**
     * Appends each incoming message whose id is not already in the list returned by
     * getChatMessages. For example, stored ids 1 and 2 with incoming 2, 3, 3 and one null entry
     * append a single message with id 3.
     */
    private void insertNewMessages(List<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return; //don't have any messages to insert
        }

        List<ChatMessage> storedMessages = contactManager.getChatMessages();
        for (ChatMessage newEntry : messages) {
            boolean found = false;
            // Null entries and entries with no id can't be matched by id, so they are skipped, not
            // stored.
            if (newEntry == null || newEntry.getId() == null) {
                continue;
            }
            for (ChatMessage storedMessage : storedMessages) {
                if (storedMessage != null && storedMessage.getId() != null && storedMessage.getId().equals(newEntry.getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Because new entries join the list that is being searched, a second copy of the
                // same id later in the batch is found and dropped.
                storedMessages.add(newEntry);
            }
        }
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        switch (result.getResultCode()) {
            case "MessagesLoadComplete":
                onMessagesComplete();
                break;
            default:
                // Every other code goes to the base class's handling.
                super.onOtherResponse(result);
        }
    }

    private void onMessagesComplete() {
        handlers.onComplete(new SimpleCompleteResult(CHAT_MESSAGES_LOAD_COMPLETE));
    }

    @Override
    public void onError(String errorCode, Exception e) {
        // The caller's listener is told before the slider is dismissed and before the base class
        // handles the error.
        handlers.onError(errorCode, e);
        dismissSlider(dialog);
        super.onError(errorCode, e);
    }

    public void setNotSilent(boolean isNotSilent) {
        this.notSilent = isNotSilent;
    }
}
