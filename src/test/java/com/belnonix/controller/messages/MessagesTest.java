/*
 * Tests the inbox and chat screens against a test server. Each test first sends messages over the
 * API with send(), which fails unless the server reports success, then logs a member in through
 * the login screen and starts the activity by hand. Lists are read through their adapters, inbox
 * rows by sender name and chat rows by message text, and waitUntil holds each check until the
 * asynchronous load reaches the expected count. Server state is then checked with message/dialog
 * and other calls made with the members' cookies.
 */
package com.belnonix.controller.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.menu.ContactsSlidingMenu;
import com.belnonix.controller.messages.activities.ChatActivity;
import com.belnonix.controller.messages.activities.MessagesActivity;
import com.belnonix.model.api.ChatMessage;
import com.belnonix.model.api.Message;
import com.belnonix.model.results.IntentResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends ServerTestCase {

    @Test
    public void theInboxTabsShowTheConversationsNewestFirstAndOpenTheChat() {
        String me = registerMember("Female", "Male");
        String myCookie = loginCookie(me);
        String meId = memberId(myCookie);
        String reader = registerMember("Male", "Female");
        String readerCookie = loginCookie(reader);
        String answered = registerMember("Male", "Female");
        String answeredId = memberId(loginCookie(answered));
        String early = registerMember("Male", "Female");
        String earlyCookie = loginCookie(early);
        String late = registerMember("Male", "Female");
        String lateCookie = loginCookie(late);
        // Opening the dialog with the reader as this member marks the reader's message read, so
        // the reader belongs in the Read tab.
        send(readerCookie, meId, "seen already");
        call("POST", "message/dialog", form("contact_id", memberId(readerCookie)), myCookie);
        // A message this member sent puts its recipient in the Answered tab; the early sender's
        // two unread messages make one row in the new tab.
        send(myCookie, answeredId, "my answer");
        send(earlyCookie, meId, "first");
        send(earlyCookie, meId, "second");
        loginThroughScreen(me);

        MessagesActivity inbox = start(MessagesActivity.class, new Intent());
        ListView list = inbox.findViewById(R.id.message_list);
        waitUntil("the inbox", () -> list.getAdapter().getCount() == 1);
        assertEquals(List.of(early), names(list));
        // The header counts conversations, not messages: one conversation holding two messages
        // shows "1".
        assertEquals("1", text(inbox, R.id.new_messages_lbl));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2", text(row, R.id.counter_lbl));
        assertEquals("second", text(row, R.id.message_lbl));
        // The row's date is formatted as "MMM dd" for today, since all messages were sent just
        // now.
        assertEquals(new SimpleDateFormat("MMM dd").format(new Date()), text(row, R.id.date_lbl));
        // The early sender still has a session and its row's status image is selected; the late
        // sender logs out below, and its row's status image is not.
        assertTrue(row.findViewById(R.id.status_img).isSelected());
        assertEquals(View.VISIBLE, row.findViewById(R.id.flag_img).getVisibility());

        send(lateCookie, meId, "later");
        call("POST", "logout", null, lateCookie);
        inbox.onRefresh();
        waitUntil("the refreshed inbox", () -> list.getAdapter().getCount() == 2);
        // Newest first: the late message comes before the early sender's conversation, and the
        // header now counts 2.
        assertEquals(List.of(late, early), names(list));
        assertEquals("2", text(inbox, R.id.new_messages_lbl));
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.status_img).isSelected());

        // Switching tabs replaces the list's rows and the title; the Answered row shows this
        // member's own last text.
        click(inbox, R.id.read_btn);
        assertEquals(List.of(reader), names(list));
        assertTrue(inbox.findViewById(R.id.read_btn).isSelected());
        assertEquals(inbox.getString(R.string.read_messages), text(inbox, R.id.title_lbl));
        click(inbox, R.id.answered_btn);
        assertEquals(List.of(answered), names(list));
        assertEquals("my answer", text(list.getAdapter().getView(0, null, list), R.id.message_lbl));

        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(answeredId, chat.getStringExtra("CurrentFriendsId"));
        assertEquals(answered, chat.getStringExtra("DETAIL_TITLE"));
        assertEquals("", chat.getStringExtra("CurrentFriendsAvatar"));
    }

    @Test
    public void theChatShowsTheLastTenOnTheirSidesPullsOlderAndMarksThemRead() {
        String me = registerMember("Female", "Male");
        String myCookie = loginCookie(me);
        String other = registerMember("Male", "Female");
        String otherCookie = loginCookie(other);
        // Eleven messages from the other member plus one own message give twelve, more than the
        // chat first shows.
        for (int i = 1; i <= 11; i++) {
            send(otherCookie, memberId(myCookie), "hi " + i);
        }
        send(myCookie, memberId(otherCookie), "mine");
        loginThroughScreen(me);

        // The chat shows the last ten: "hi 3" to "hi 11" are nine rows and "mine" is the tenth, at
        // index 9.
        ChatActivity chat = openChat(other, memberId(otherCookie), 10);
        assertEquals(other, text(chat, R.id.title_lbl));
        List<String> shown = texts(chat);
        assertEquals("hi 3", shown.get(0));
        assertEquals("mine", shown.get(9));
        assertFalse(isOwn(chat, 0));
        assertTrue(isOwn(chat, 9));
        // Opening the chat marked the received messages read, so the server's list of new messages
        // is empty.
        assertEquals(0, call("GET", "message/getMessages", null, myCookie)
                .getAsJsonObject("new").getAsJsonArray("messages").size());
        waitUntil("the free messages", () -> "2".equals(text(chat, R.id.free_messages_lbl)));

        // Pulling loads the two older messages, "hi 1" and "hi 2", above the rest, for twelve
        // rows.
        chat.onRefresh();
        waitUntil("the older messages", () -> texts(chat).size() == 12);
        assertEquals("hi 1", texts(chat).get(0));

        ((TextView) chat.findViewById(R.id.message_input)).setText(repeat(645));
        // The three counters are recomputed from the typed text; a 645-character text must give 5,
        // 3 and 15.
        assertEquals("5", text(chat, R.id.chars_count_lbl));
        assertEquals("3", text(chat, R.id.messages_count_lbl));
        assertEquals("15", text(chat, R.id.chat_coins_lbl));
    }

    @Test
    public void aSentMessageWithAChattycoinReachesTheOtherAndCostsWhatTheCountersShow() {
        String me = registerMember("Female", "Male");
        String myCookie = loginCookie(me);
        String other = registerMember("Male", "Female");
        String otherCookie = loginCookie(other);
        send(myCookie, memberId(otherCookie), "one");
        send(myCookie, memberId(otherCookie), "two");
        loginThroughScreen(me);
        ChatActivity chat = openChat(other, memberId(otherCookie), 2);
        waitUntil("the free messages", () -> "1".equals(text(chat, R.id.free_messages_lbl)));

        // Picking grid item 0 shows its picture and enables removal; removing restores the
        // placeholder and disables the price image.
        click(chat, R.id.icons_btn);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chattycoins_panel).getVisibility());
        GridView grid = chat.findViewById(R.id.chattycoins_grid);
        ImageView preview = chat.findViewById(R.id.preview_img);
        grid.performItemClick(null, 0, 0);
        assertTrue(chat.findViewById(R.id.remove_btn).isEnabled());
        waitUntil("the chattycoin's picture", () -> previewResource(preview) != R.drawable.chattycoin_placeholder);
        click(chat, R.id.remove_btn);
        assertEquals(R.drawable.chattycoin_placeholder, previewResource(preview));
        assertFalse(chat.findViewById(R.id.chattyprice_img).isEnabled());
        // Grid item 1 stays chosen for the message typed next, and the counters then read 1 and 6.
        grid.performItemClick(null, 1, 1);
        ((TextView) chat.findViewById(R.id.message_input)).setText("with a coin");
        assertEquals("1", text(chat, R.id.messages_count_lbl));
        assertEquals("6", text(chat, R.id.chat_coins_lbl));
        click(chat, R.id.send_btn);
        // The balance label shows the server's balance after the send; the input is cleared and
        // the coin counter drops to 0.
        waitUntil("the balance after sending", () -> "99".equals(text(chat, R.id.coins_lbl)));
        assertEquals("with a coin", texts(chat).get(2));
        assertTrue(isOwn(chat, 2));
        assertEquals("", text(chat, R.id.message_input));
        assertEquals("0", text(chat, R.id.chat_coins_lbl));

        ((TextView) chat.findViewById(R.id.message_input)).setText("paid");
        click(chat, R.id.send_btn);
        waitUntil("the paid message", () -> "94".equals(text(chat, R.id.coins_lbl)));

        // The other member's dialog holds the two setup messages first, so the chattycoin message
        // is at index 2 and the plain one at 3.
        JsonArray received = call("POST", "message/dialog", form("contact_id", memberId(myCookie)), otherCookie)
                .getAsJsonArray("messages");
        JsonObject withCoin = received.get(2).getAsJsonObject();
        assertEquals("with a coin", withCoin.get("content").getAsString());
        // Picking grid position 1 is expected to store "1" as the message's pattern.
        assertEquals("1", withCoin.get("pattern").getAsString());
        assertEquals("paid", received.get(3).getAsJsonObject().get("content").getAsString());
        assertEquals(0, call("POST", "payment/getPrice", null, myCookie).get("countOf").getAsInt());
    }

    @Test
    public void aBlankTextOrTheSystemConversationSendsNothingAndALowBalanceGetsTheServersError() {
        String me = registerMember("Female", "Male");
        String myCookie = loginCookie(me);
        String other = registerMember("Male", "Female");
        String otherId = memberId(loginCookie(other));
        // This single long message, sent before login, is the one row the chat below is expected
        // to show.
        send(myCookie, otherId, repeat(23 * 320));
        loginThroughScreen(me);

        // Contact id "0" with an empty title is the system conversation; sending there does
        // nothing, and the typed text stays in the input.
        ChatActivity system = openChat("", "0", 0);
        ((TextView) system.findViewById(R.id.message_input)).setText("hello");
        click(system, R.id.send_btn);
        assertEquals("hello", text(system, R.id.message_input));

        ChatActivity chat = openChat(other, otherId, 1);
        ((TextView) chat.findViewById(R.id.message_input)).setText("   ");
        click(chat, R.id.send_btn);
        assertEquals("   ", text(chat, R.id.message_input));
        assertEquals(1, texts(chat).size());

        ((TextView) chat.findViewById(R.id.message_input)).setText("too expensive");
        click(chat, R.id.send_btn);
        // The server refuses the paid message and its error text ends the toast; the server's
        // dialog still holds only the earlier message.
        waitUntil("the server's error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Not enough coins: this costs 5 coins and you have 0."));
        assertEquals(1, call("POST", "message/dialog", form("contact_id", otherId), myCookie)
                .getAsJsonArray("messages").size());
    }

    @Test
    public void aSwipedMessageIsDeletedAfterConfirming() {
        String me = registerMember("Female", "Male");
        String myCookie = loginCookie(me);
        String other = registerMember("Male", "Female");
        String otherId = memberId(loginCookie(other));
        send(myCookie, otherId, "keep");
        send(myCookie, otherId, "oops");
        loginThroughScreen(me);
        ChatActivity chat = openChat(other, otherId, 2);

        ListView list = chat.findViewById(R.id.message_list);
        // The row at position 1 is "oops"; the touch runs from near the right edge to near the
        // left across its middle, which opens the row's swipe menu.
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y);
        touch(list, MotionEvent.ACTION_MOVE, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        // The swipe menu is the row's second child, and its first item is the delete button,
        // confirmed with the alert's positive button.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        assertEquals(chat.getString(R.string.delete), ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();

        // The deletion must reach the server too, leaving only "keep" in the dialog.
        waitUntil("the deletion", () -> list.getCount() == 1);
        assertEquals(List.of("keep"), texts(chat));
        JsonArray left = call("POST", "message/dialog", form("contact_id", otherId), myCookie)
                .getAsJsonArray("messages");
        assertEquals(1, left.size());
        assertEquals("keep", left.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aChatSwitchedToAnotherContactShowsOnlyTheirMessages() {
        String me = registerMember("Female", "Male");
        String myCookie = loginCookie(me);
        String first = registerMember("Male", "Female"), second = registerMember("Male", "Female");
        String secondId = memberId(loginCookie(second));
        send(loginCookie(first), memberId(myCookie), "from the first");
        send(loginCookie(second), memberId(myCookie), "from the second");
        loginThroughScreen(me);
        ChatActivity chat = openChat(first, memberId(loginCookie(first)), 1);

        // A CHAT_CHANGED result carrying another contact's extras switches the open chat, which
        // must then show only that contact's messages under their name.
        chat.onComplete(new IntentResult(ContactsSlidingMenu.CHAT_CHANGED, new Intent()
                .putExtra("CurrentFriendsId", secondId).putExtra("CurrentFriendsAvatar", "").putExtra("DETAIL_TITLE", second)));
        waitUntil("the second chat", () -> texts(chat).contains("from the second"));

        assertEquals(List.of("from the second"), texts(chat));
        assertEquals(second, text(chat, R.id.title_lbl));
    }

    /** Opens the chat as the inbox does, and waits until its messages have loaded. */
    private static ChatActivity openChat(String name, String contactId, int messages) {
        Intent intent = new Intent().putExtra("CurrentFriendsId", contactId)
                .putExtra("CurrentFriendsAvatar", "").putExtra("DETAIL_TITLE", name);
        ChatActivity chat = start(ChatActivity.class, intent);
        // Waits for exactly the given number of rows, so callers state how many messages the chat
        // should load.
        waitUntil("the chat", () -> texts(chat).size() == messages);
        return chat;
    }

    /** The texts of the rows the list shows. */
    private static List<String> texts(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.message_list);
        List<String> texts = new ArrayList<>();
        // Rows are read from the adapter's ChatMessage items, not from the laid-out children.
        for (int i = 0; i < list.getCount(); i++) {
            ChatMessage message = (ChatMessage) list.getAdapter().getItem(i);
            texts.add(message.getContent());
        }
        return texts;
    }

    /** Own rows have the avatar on the right, the other member's on the left. */
    private static boolean isOwn(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.message_list);
        // A fresh row is built from the wrapped adapter with no view to reuse, and its first child
        // is compared with the avatar's id.
        ViewGroup row = (ViewGroup) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter()
                .getView(position, null, list);
        return row.getChildAt(0).getId() != R.id.avatar_img;
    }

    private static int previewResource(ImageView preview) {
        // The id of the resource the preview's drawable was created from, so the placeholder can
        // be told apart from a loaded picture.
        return shadowOf(preview.getDrawable()).getCreatedFromResId();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Message) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the event is recycled after dispatch and idle()
        // follows.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String repeat(int length) {
        return "x".repeat(length);
    }

    private static void send(String cookie, String to, String text) {
        // The assert message carries the server's whole reply, so a failed send shows why.
        JsonObject reply = call("POST", "message/send", form("sendto", to, "message", text, "typeOf", "1"), cookie);
        assertTrue(reply.toString(), reply.get("result").getAsBoolean());
    }
}
