/*
 * Checks how the app reacts to push messages of several types. push builds the intent a GCM
 * delivery would carry, with the type and the sender's id in its JSON data, and calls the one
 * receiver declared for it directly. Each test first changes the state on the server through calls
 * as one member or the other, then pushes, then waits until the screen in front, a notification or
 * the contact list in the drawer shows the new state. Screens are started as the member who logged
 * in through the login screen, and idle runs what the receiver queued.
 */
package com.belnonix.core;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.buycoins.activities.BuyCoinsActivity;
import com.belnonix.controller.buycoins.activities.PaymentActivity;
import com.belnonix.controller.messages.activities.ChatActivity;
import com.belnonix.controller.setup.activities.SplashActivity;
import com.belnonix.core.receiver.NotificationReceiver;
import com.belnonix.model.api.ChatMessage;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.local.HeartStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends ServerTestCase {

    @Test
    public void aMessagePushRefreshesTheOpenChatWithTheSender() {
        String me = registerMember("Male", "Female");
        String her = registerMember("Female", "Male");
        String herId = memberId(loginCookie(her));
        loginThroughScreen(me);
        ChatActivity chat = start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.CURRENT_FRIENDS_ID, herId).putExtra(ChatActivity.TITLE, her));
        ListView list = chat.findViewById(R.id.message_list);
        // Lets the chat finish its first load before the message is sent.
        idle();

        // The message is sent on the server as her; the push only tells the app to fetch it.
        call("POST", "message/send", Map.of("sendto", memberId(loginCookie(me)), "message", "Hello there"), loginCookie(her));
        push("1", herId);

        waitUntil("the message in the chat", () -> list.getAdapter().getCount() > 0
                && "Hello there".equals(((ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent()));
        // the message went to this app's receivers alone
        List<String> packages = new ArrayList<>();
        // Collects the package of each new message broadcast the app sent; exactly one is
        // expected, addressed to the app's own package.
        for (Intent sent : application().getBroadcastIntents()) {
            if (NotificationReceiver.NEW_MESSAGE_BROADCAST.equals(sent.getAction())) packages.add(sent.getPackage());
        }
        assertEquals(List.of("com.belnonix"), packages);
    }

    @Test
    public void withNoScreenInFrontAPushPostsANotificationThatOpensTheChat() {
        String me = registerMember("Male", "Female");
        String her = registerMember("Female", "Male");
        String herId = memberId(loginCookie(her));
        String mine = loginCookie(me);
        call("POST", "user/wizardEdit", Map.of("forename", "Tom"), mine);
        loginThroughScreen(me);
        // The paused screen leaves no screen in front, so the push must post a notification
        // instead.
        Robolectric.buildActivity(PaymentActivity.class).setup().pause();

        call("POST", "message/send", Map.of("sendto", memberId(mine), "message", "Are you there?"), loginCookie(her));
        push("1", herId);

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("New message", shadowOf(notification).getContentTitle().toString());
        // Tapping it starts the splash screen, which must forward to the chat with the sender's id
        // and name.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        SplashActivity splash = start(SplashActivity.class, tap);
        Intent chat = waitForStartedActivity(splash);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(herId, chat.getStringExtra(ChatActivity.CURRENT_FRIENDS_ID));
        assertEquals(her, chat.getStringExtra(ChatActivity.TITLE));
    }

    @Test
    public void coinAndInvitationPushesReachTheScreenInFront() {
        String me = registerMember("Female", "Male");
        String him = registerMember("Male", "Female");
        String mine = loginCookie(me);
        String himId = memberId(loginCookie(him));
        loginThroughScreen(me);
        BuyCoinsActivity shop = start(BuyCoinsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BuyCoinsActivity.class));
        TextView balance = shop.findViewById(R.id.funcoins_lbl);
        // The shop shows the starting balance once it is loaded.
        waitUntil("the balance", () -> balance.getText().toString().equals("100"));

        call("POST", "message/send", Map.of("sendto", himId, "typeOf", "101"), mine);
        // The balance after the paid message is read from the server, so the test does not depend
        // on its price.
        String credits = call("GET", "user/getCoins", null, mine).get("credits").getAsString();
        push("10", himId);
        waitUntil("the new balance", () -> balance.getText().toString().equals(credits));

        call("POST", "message/invite", Map.of("sendto", memberId(mine)), loginCookie(him));
        push("4", himId);
        // The invitation push shows its question as an alert on the screen in front.
        AlertDialog invitation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(invitation).getMessage().toString().endsWith("wants to be your friend. Do you accept?"));
        invitation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting must make them friends on the server.
        waitUntil("the accepted invitation", () -> "yes".equals(
                call("POST", "user/isAFriend", Map.of("contact_id", himId), mine).get("state").getAsString()));
    }

    @Test
    public void friendAndHeartPushesRenewTheContactsOfTheDrawer() {
        String me = registerMember("Female", "Male");
        String him = registerMember("Male", "Female");
        String mine = loginCookie(me);
        String himId = memberId(loginCookie(him));
        loginThroughScreen(me);
        BuyCoinsActivity shop = start(BuyCoinsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BuyCoinsActivity.class));
        ListView contacts = shop.findViewById(R.id.contacts_list);

        call("POST", "message/invite", Map.of("sendto", himId), mine);
        call("POST", "message/accept", Map.of("sendTo", memberId(mine)), loginCookie(him));
        push("5", himId);
        // The new friend is expected in row 1 of the drawer's contact list.
        waitUntil("the new friend in the drawer", () -> contacts.getAdapter().getCount() > 1
                && him.equals(((RawContact) contacts.getAdapter().getItem(1)).getName()));
        // The row's contact object is kept to watch its heart status change.
        RawContact friend = (RawContact) contacts.getAdapter().getItem(1);
        heartButton(contacts);
        // Opening the menu loads the heart status, which starts as NEVER.
        waitUntil("a free heart", () -> friend.getHasHeart() == HeartStatus.NEVER);

        call("POST", "message/sendHeart", Map.of("contact_id", himId), mine);
        // The heart was sent only on the server, so the button stays enabled until the push
        // arrives.
        assertTrue(heartButton(contacts).isEnabled());
        push("11", himId);
        waitUntil("the heart given today", () -> !heartButton(contacts).isEnabled());
    }

    /** The heart button of the contact menu that the first friend's row of the drawer opens. */
    private static View heartButton(ListView contacts) {
        // Each call opens a new contact menu for row 1.
        shadowOf(contacts).performItemClick(1);
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.heart_btn);
    }

    /**
     * The JSON gives the push type and the contact id, for example
     * {"type":"1","data":{"contactId":"42"}}.
     */
    private static void push(String type, String contactId) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.belnonix")
                .putExtra("data", "{\"type\":\"" + type + "\",\"data\":{\"contactId\":\"" + contactId + "\"}}");
        // The receiver declared for GCM, called as the system calls it (Robolectric would hand it
        // its own ContextImpl, which RoboGuice cannot scope; a device hands one over the application).
        List<BroadcastReceiver> receivers = application().getReceiversForIntent(gcm);
        // Exactly one receiver must be declared for this intent.
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), gcm);
        // Runs the work the receiver queued on the main looper.
        idle();
    }
}
