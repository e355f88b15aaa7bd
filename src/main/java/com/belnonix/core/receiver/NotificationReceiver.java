/*
 * Turns incoming push broadcasts into reloads of local data and reports each outcome to the
 * listener given at construction. onReceive reads the raw Message extra and parses it into a typed
 * response. By its type code it then shows a friend-invite dialog, reloads friends, coins or
 * messages, or refreshes a contact's heart state. Each command gets this receiver as its listener,
 * so its completion comes back to onComplete. onComplete maps the result code to a broadcast name
 * and forwards it together with the raw message text kept from the last receive.
 */
package com.belnonix.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnonix.R;
import com.belnonix.controller.buycoins.commands.GetCoinsCommand;
import com.belnonix.controller.setup.commands.data.LoadFriendsCommand;
import com.belnonix.controller.setup.commands.data.LoadMessagesCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.push.MessagePushResponse;
import com.belnonix.model.api.push.MessagePushResponseOutput;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.local.HeartStatus;
import com.belnonix.utils.FriendInviteUtil;
import com.belnonix.utils.network.NotificationUtil;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.model.results.StringResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class NotificationReceiver extends BroadcastReceiver implements OnSimpleCompleteListener {

    public static final String FRIENDS_INVITE_BROADCAST = "FriendsInviteBroadcast";
    public static final String FRIENDS_STATUS_UPDATE_BROADCAST = "FriendsStatusUpdateBroadcast";
    public static final String NEW_MESSAGE_BROADCAST = "NewMessageBroadcast";
    public static final String FUNCOINS_UPDATE_BROADCAST = "FuncoinsUpdateBroadcast";
    public static final String MESSAGE = "Message";

    /**
     * Push type codes compared against the parsed response type; any other code falls to the
     * default branch and reloads messages.
     */
    public static final String FRIENDS_TYPE = "4";
    public static final String FRIENDS_ACCEPT_TYPE = "5";
    public static final String FRIENDS_DECLINE_TYPE = "6";
    public static final String FUNCOINS_TYPE = "10";
    public static final String HEART_TYPE = "11";

    /**
     * Raw text of the most recent intent's Message extra, overwritten on every receive and
     * attached to results forwarded later from onComplete.
     */
    private String message;

    private OnSimpleCompleteListener handlers;

    @Inject
    protected ContactManager contactManager;

    @Inject
    protected FriendInviteUtil friendInviteUtil;

    @InjectResource(R.string.unknown)
    protected String unknown;

    @Inject
    protected GetCoinsCommand getCoins;

    @Inject
    protected NotificationUtil notificationUtil;

    @Inject
    protected LoadFriendsCommand loadFriends;

    @Inject
    protected LoadMessagesCommand loadMessages;

    /**
     * The framework does not inject this receiver, so the injected commands and helpers are usable
     * only after this constructor has run.
     */
    public NotificationReceiver(Context context, OnSimpleCompleteListener handlers) {
        this.handlers = handlers;
        RoboGuice.injectMembers(context, this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MessagePushResponse response = parseMessage(intent);
        if (response == null) {
            return;
        }
        switch (response.getType()) {
            case FRIENDS_TYPE: {
                onFriendsType(context, response.getData());
                break;
            }
            // No break here, so an accepted invite falls through to the decline case and both
            // reload the friend list.
            case FRIENDS_ACCEPT_TYPE: {
            }
            case FRIENDS_DECLINE_TYPE: {
                loadFriends.execute(context, this);
                break;
            }
            case FUNCOINS_TYPE: {
                getCoins.execute(context, this);
                break;
            }
            case HEART_TYPE: {
                onHeartType(context, response.getData());
                break;
            }
            default: {
                loadMessages.execute(context, this);
                break;
            }
        }
    }

    /**
     * When the push has no data, the lookup runs with a fixed fallback id. A contact found locally
     * or elsewhere has its heart status reset, and the messages reload that follows is reported as
     * NEW_MESSAGE_BROADCAST.
     */
    private void onHeartType(Context context, MessagePushResponseOutput data) {
        String contactId = "-34234";
        if (data != null) {
            contactId = data.getContactId();
        }
        RawContact contact = contactManager.getContactByIdAnywhere(contactId);
        if (contact != null) {
            contact.setHasHeart(HeartStatus.NOT_LOADED);
        }
        loadMessages.execute(context, this);
    }

    /**
     * A push without data is dropped. Otherwise the dialog shows the matching contact's name, or
     * the unknown string resource when none matches. The invite broadcast goes out at once,
     * without waiting for the dialog, which reports back through this receiver.
     */
    private void onFriendsType(Context context, MessagePushResponseOutput data) {
        if (data == null) {
            return;
        }
        RawContact contact = contactManager.getContactByIdAnywhere(data.getContactId());
        String contactId = data.getContactId();
        String name = unknown;
        if (contact != null) {
            name = contact.getName();
        }
        friendInviteUtil.showAcceptDialog(context, this, contactId, name);
        handlers.onComplete(new StringResult(FRIENDS_INVITE_BROADCAST, message));
    }

    /**
     * A null intent gives a null message, which is handed to the parser unchanged; onReceive stops
     * when the parser returns null.
     */
    private MessagePushResponse parseMessage(Intent intent) {
        message = intent != null ? intent.getStringExtra(MESSAGE) : null;
        return notificationUtil.parseMessage(message);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // Result codes not listed below are ignored, and the coins result is sent without any
        // message text.
        if (result == null || result.getResultCode() == null) {
            return;
        }
        switch (result.getResultCode()) {
            case "MessagesLoadComplete": {
                handlers.onComplete(new StringResult(NEW_MESSAGE_BROADCAST, message));
                break;
            }
            case "InviteFriendComplete":
            case "FriendsLoadComplete": {
                handlers.onComplete(new StringResult(FRIENDS_STATUS_UPDATE_BROADCAST, message));
                break;
            }
            case "CoinsLoadComplete": {
                handlers.onComplete(new SimpleCompleteResult(FUNCOINS_UPDATE_BROADCAST));
                break;
            }
        }
    }

    @Override
    public void onError(String errorCode, Exception e) {

    }
}
