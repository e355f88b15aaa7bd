/*
 * Deletes one chat message on the server after the user confirms. It then updates the local chat
 * list and reloads the message overview before reporting success. execute stores the context,
 * listener, request, contact id and an authenticated HTTP input, then shows a confirmation dialog.
 * The confirmed path shows a loading slider and posts the request. On a valid response, the
 * message with the request's id is removed from ContactManager's chat list and LoadMessagesCommand
 * runs with this command as listener. Its MessagesLoadComplete result closes the slider and
 * reports DELETE_MESSAGES_COMPLETE; failures close the slider and forward the error.
 */
package com.belnonix.controller.messages.command;

import android.content.Context;
import android.content.DialogInterface;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadMessagesCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.ChatMessage;
import com.belnonix.model.api.communication.SimpleMessageRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.List;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class DeleteMessageCommand extends HttpCommand
{
    public static final String DELETE_MESSAGES_COMPLETE = "DeleteMessagesComplete";
    public static final String DELETE_MESSAGES_ERROR = "DeleteMessagesError";

    @InjectResource(R.string.no)
    protected String no;
    @InjectResource(R.string.yes)
    protected String yes;
    @InjectResource(R.string.loading)
    protected String loading;
    @InjectResource(R.string.confirm_message_deletion)
    protected String confirm;

    @Inject
    protected ApiParser parser;
    @Inject
    protected DialogUtil dialogUtil;
    @Inject
    protected UserManager userManager;
    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected ContactManager contactManager;
    @Inject
    protected LoadMessagesCommand loadMessages;

    private String contactId;
    private SimpleMessageRequest request;
    private OnSimpleCompleteListener handlers;

    public void execute(Context context, OnSimpleCompleteListener handlers, SimpleMessageRequest request, String contactId)
    {
        this.context = context;
        this.handlers = handlers;
        // The authentication cookie is captured when execute runs.
        this.input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
        this.request = request;
        this.contactId = contactId;

        // The request is sent only from this listener, so declining leaves the server untouched.
        dialogUtil.showOkCancelDialog(context, "", confirm, yes, no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onConfirmedDelete();
            }
        });
    }

    private void onConfirmedDelete()
    {
        // The slider is kept in the inherited dialog field for the completion and error paths to
        // dismiss.
        dialog = setupSlider(loading, context);
        sendRequest();
    }

    @Override
    protected void sendRequest()
    {
        httpRestUtil.sendPOST(ApiUrls.DELETE_MESSAGE_POST, this, request, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result)
    {
        // A body that is not a SimpleResponse is reported as DELETE_MESSAGES_ERROR with a bare
        // exception.
        if (hasInValidEntity(result, SimpleResponse.class))
        {
            onError(DELETE_MESSAGES_ERROR, new Exception());
            return;
        }

        SimpleResponse response = (SimpleResponse) result.getResponseEntity().getBody();
        // When hasError returns true, no local removal or reload happens.
        if (hasError(response, DELETE_MESSAGES_ERROR)) return;

        // Removes the deleted message from the list getChatMessages returns, so chat views reading
        // that list stop showing it.
        List<ChatMessage> messages = contactManager.getChatMessages();
        // Removes at most one entry, the first whose id equals the request's msg_id. The break
        // right after removal keeps the for-each loop from advancing over a modified list, which
        // would throw a ConcurrentModificationException.
        for (ChatMessage message : messages)
        {
            if (message != null && message.getId() != null && message.getId().equals(request.getMsg_id()))
            {
                messages.remove(message);
                break;
            }
        }

        // The reload reports back to this command, and its result is matched in onOtherResponse.
        loadMessages.execute(context, this);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result)
    {
        switch (result.getResultCode())
        {
            // This literal must equal the code LoadMessagesCommand sends; other codes go to
            // HttpCommand.
            case "MessagesLoadComplete": onUploadComplete(); break;
            default: super.onOtherResponse(result); break;
        }
    }

    private void onUploadComplete()
    {
        dismissSlider(dialog);
        // handlers must be non-null here and in onError.
        handlers.onComplete(new SimpleCompleteResult(DELETE_MESSAGES_COMPLETE));
    }

    @Override
    public void onError(String error, Exception e)
    {
        // Order: hide the slider, tell the caller, then let HttpCommand handle the error.
        dismissSlider(dialog);
        handlers.onError(error, e);
        super.onError(error, e);
    }
}
