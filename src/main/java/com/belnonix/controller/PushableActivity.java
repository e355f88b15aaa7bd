package com.belnonix.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belnonix.core.receiver.NotificationReceiver;
import com.belnonix.utils.network.NotificationUtil;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.model.results.StringResult;

/**
 * A screen that handles pushes while it is in front. While resumed it receives the app's
 * "NewMessageBroadcast" and hands it to a NotificationReceiver, and PushReceiver posts no system
 * notification while isActive() is true. The receiver's results arrive in onComplete and go to
 * the hooks below.
 */
public class PushableActivity extends FinishableActivity implements OnSimpleCompleteListener {

    private static boolean isActive = false;

    @Inject
    protected NotificationUtil notificationUtil;

    private NotificationReceiver notificationReceiver;
    private boolean isReceiverRegistered = false;

    /**
     * Passes each push on with this Activity as the context, because the friend invitation dialog
     * that NotificationReceiver opens needs an Activity (the context a registered receiver gets is
     * not always the Activity it was registered on, e.g. under Robolectric).
     */
    private final BroadcastReceiver pushForwarder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notificationReceiver.onReceive(PushableActivity.this, intent);
        }
    };

    /**
     * True while a PushableActivity is resumed.
     */
    public static boolean isActive() {
        return isActive;
    }

    /**
     * Some screens call onResume() directly, so the receiver is registered only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;

        if (isReceiverRegistered)
            return;

        if (notificationReceiver == null)
            notificationReceiver = new NotificationReceiver(this, this);

        registerNotExportedReceiver(pushForwarder, new IntentFilter(NotificationReceiver.NEW_MESSAGE_BROADCAST));
        isReceiverRegistered = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        unregisterNotificationReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A direct onResume() call while paused registers without a following onPause.
        unregisterNotificationReceiver();
        super.onDestroy();
    }

    private void unregisterNotificationReceiver() {
        if (!isReceiverRegistered)
            return;

        unregisterReceiver(pushForwarder);
        isReceiverRegistered = false;
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null || result.getResultCode() == null)
            return;

        switch (result.getResultCode()) {
            case NotificationReceiver.NEW_MESSAGE_BROADCAST:
                onNewMessageBroadcast(result);
                break;
            case NotificationReceiver.FRIENDS_STATUS_UPDATE_BROADCAST:
                onFriendsStatusUpdate(result);
                break;
            case NotificationReceiver.FUNCOINS_UPDATE_BROADCAST:
                onFuncoinsUpdate();
                break;
        }
    }

    @Override
    public void onError(String errorCode, Exception exception) {

    }

    /**
     * A new message while this screen is in front: shown as a system notification.
     */
    protected void onNewMessageBroadcast(SimpleCompleteResult result) {
        showNotification(result);
    }

    protected void onFriendsStatusUpdate(SimpleCompleteResult result) {

    }

    protected void onFuncoinsUpdate() {

    }

    /**
     * Posts the push carried by a StringResult (its raw JSON) as a system notification.
     */
    protected void showNotification(SimpleCompleteResult result) {
        if (result instanceof StringResult)
            notificationUtil.sendNotification(this, ((StringResult) result).getTextResult());
    }
}
