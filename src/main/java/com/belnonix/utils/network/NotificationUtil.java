package com.belnonix.utils.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belnonix.R;
import com.belnonix.controller.setup.activities.SplashActivity;
import com.belnonix.core.receiver.PushReceiver;
import com.belnonix.model.api.push.MessagePushResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.inject.Singleton;

/**
 * Reads push contents and shows or removes the app's one system notification. Tapping the
 * notification opens SplashActivity, which logs in and then opens the chat with the contact the
 * push came from.
 */
@Singleton
public class NotificationUtil {

    private static final String CHANNEL_ID = "messages";

    private Gson gson = new Gson();

    /**
     * @return the push, or null when the text is null, blank or not a push in JSON
     */
    public MessagePushResponse parseMessage(String json) {
        if (json == null || json.trim().isEmpty()) return null;
        try {
            return gson.fromJson(json, MessagePushResponse.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows nothing when the text cannot be read as a push.
     */
    public void sendNotification(Context context, String json) {
        sendNotification(context, parseMessage(json));
    }

    /**
     * Replaces any earlier notification of the app. Without data the tap opens the app without a
     * contact.
     */
    public void sendNotification(Context context, MessagePushResponse push) {
        if (context == null || push == null) return;

        String contactId = push.getData() != null ? push.getData().getContactId() : null;
        String title = context.getString(R.string.push_new_message);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(SplashActivity.PUSH_MESSAGE_CONTACT_ID, contactId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        manager.notify(PushReceiver.MY_NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification(Context context) {
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(PushReceiver.MY_NOTIFICATION_ID);
    }
}
