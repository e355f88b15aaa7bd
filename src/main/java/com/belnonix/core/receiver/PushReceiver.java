/*
 * Handles a push intent carrying a data string. It rebroadcasts that text inside the app as
 * NEW_MESSAGE_BROADCAST under the Message extra, which NotificationReceiver parses, and then
 * vibrates. It posts a system notification only when no PushableActivity is active. Intents
 * without data are ignored.
 */
package com.belnonix.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.belnonix.R;
import com.belnonix.controller.PushableActivity;
import com.belnonix.utils.network.NotificationUtil;
import com.google.inject.Inject;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class PushReceiver extends BroadcastReceiver {

    public static final int MY_NOTIFICATION_ID = 1;
    public static final String ROOM_ID = "RoomId";
    public static final String NEW_MESSAGE_NOTIFICATION = "NewMessageNotification";

    private Context context;

    @InjectResource(R.string.push_new_message)
    protected String pushTitle;

    @Inject
    protected NotificationUtil notificationUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Android creates this receiver itself, so fields are injected and the context stored on
        // each receive before any helper method reads them.
        RoboGuice.injectMembers(context, this);
        this.context = context;
        String data = intent.getStringExtra("data");
        if (data == null) {
            return;
        }

        onMessageInsert(data);

    }

    private void onMessageInsert(String data) {
        sendBroadcast(data);

        vibrate();

        if (!PushableActivity.isActive()) {
            showNotification(data);
        }
    }

    private void showNotification(String data) {
        notificationUtil.sendNotification(context, data);
    }

    private void sendBroadcast(String content) {
        Intent intent = new Intent();
        intent.setAction(NotificationReceiver.NEW_MESSAGE_BROADCAST);
        intent.putExtra(NotificationReceiver.MESSAGE, content);
        // Only this app's receivers get the message.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void vibrate() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The argument is the vibration length in milliseconds, so each push buzzes for one
        // second.
        v.vibrate(1000);
    }

}
