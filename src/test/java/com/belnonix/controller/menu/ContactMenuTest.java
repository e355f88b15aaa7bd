/*
 * Drives the contact menu that opens from an entry on the dashboard's horizontal member list,
 * against a running test server, with one scenario per test. Each test registers members over the
 * API, logs one in through the login screen, starts the dashboard with the intent that login
 * returns, and opens the menu with openMenu. An action tap raises a confirm dialog, which confirm
 * or confirmAndWaitUntilClosed answers, and some actions then raise a success alert that
 * okOnSuccess closes, in that order. Results are checked both on screen and by querying the server
 * with a member's login cookie, and member ids are fetched with memberId(loginCookie(name))
 * wherever the server needs one.
 */
package com.belnonix.controller.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.contacts.activities.UserGridActivity;
import com.belnonix.controller.dashboard.activities.DashboardActivity;
import com.belnonix.controller.gifts.activities.GiftActivity;
import com.belnonix.controller.messages.activities.ChatActivity;
import com.belnonix.controller.profile.activities.ProfileActivity;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.stub.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import it.sephiroth.android.library.widget.HListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactMenuTest extends ServerTestCase {

    @Test
    public void profileMessageAndGiftOpenTheirScreens() {
        String me = registerMember("Male", "Female");
        String other = registerMember("Female", "Male");
        // The cookie this returns is not needed here; the tests that query the server keep it.
        memberWithDashboard(me);
        String otherId = memberId(loginCookie(other));
        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));

        // Each action reopens the menu because every earlier tap is expected to close it.
        Dialog menu = openMenu(dashboard, other);
        menu.findViewById(R.id.profile_btn).performClick();
        // The profile intent is awaited, while the message and gift intents below are read
        // straight away.
        Intent profile = waitForStartedActivity(dashboard);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The default is true, so this fails both when the extra is missing and when it is true.
        assertFalse(profile.getBooleanExtra("ShowUserProfile", true));
        assertFalse(menu.isShowing());

        menu = openMenu(dashboard, other);
        menu.findViewById(R.id.send_message_btn).performClick();
        Intent chat = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must receive the other member's server id and use the member's name as its
        // title.
        assertEquals(otherId, chat.getStringExtra("CurrentFriendsId"));
        assertEquals(other, chat.getStringExtra("DETAIL_TITLE"));
        assertFalse(menu.isShowing());

        menu = openMenu(dashboard, other);
        menu.findViewById(R.id.gift_btn).performClick();
        Intent gift = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals(otherId, gift.getStringExtra("ContactId"));
    }

    @Test
    public void aKissIsConfirmedSentAndTheBalanceReloaded() {
        String me = registerMember("Male", "Female");
        String other = registerMember("Female", "Male");
        String cookie = memberWithDashboard(me);
        String otherCookie = loginCookie(other);
        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));
        // a gift sent elsewhere meanwhile costs 10 coins
        call("POST", "message/send", Map.of("sendto", memberId(otherCookie), "typeOf", "101"), cookie);

        // The menu is opened after the API call, so the balance the app last loaded is already
        // stale.
        Dialog menu = openMenu(dashboard, other);
        menu.findViewById(R.id.kissen_btn).performClick();
        confirm("Do you want to send " + other + " a kiss?");
        okOnSuccess();

        assertFalse(menu.isShowing());
        // The drawer must show the balance reloaded from the server after the kiss, 90, and not a
        // value kept on the device.
        assertEquals("90", ((TextView) dashboard.findViewById(R.id.left_drawer).findViewById(R.id.coins_lbl)).getText().toString());
        // The other member's dialog lists message kinds in order: "present" from the API call
        // above, then "kiss" from the menu.
        assertEquals(List.of("present", "kiss"), textIdx(call("POST", "message/dialog",
                Map.of("contact_id", memberId(cookie)), otherCookie).getAsJsonArray("messages")));
    }

    @Test
    public void theHeartFollowsTheServersHeartState() {
        String me = registerMember("Male", "Female");
        String friend = registerMember("Female", "Male");
        String stranger = registerMember("Female", "Male");
        String cookie = memberWithDashboard(me);
        befriend(cookie, loginCookie(friend));
        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));

        // A member who is not a friend gets a disabled heart button; the friend made by befriend
        // gets an enabled one.
        assertFalse(openMenu(dashboard, stranger).findViewById(R.id.heart_btn).isEnabled());

        Dialog menu = openMenu(dashboard, friend);
        assertTrue(menu.findViewById(R.id.heart_btn).isEnabled());
        menu.findViewById(R.id.heart_btn).performClick();
        confirm("Do you want to give " + friend + " a heart?");
        okOnSuccess();

        // The server is asked directly whether the heart was given, independent of the screen.
        assertEquals("yes", call("POST", "message/checkHeart",
                Map.of("profil_id", memberId(loginCookie(friend))), cookie).get("status").getAsString());
        View heart = openMenu(dashboard, friend).findViewById(R.id.heart_btn);
        // In a freshly opened menu the heart button's state can change after the dialog shows, so
        // this waits rather than asserting at once.
        waitUntil("the heart given today", () -> !heart.isEnabled());
    }

    @Test
    public void aReportIsSentWithTheTypedText() {
        String me = registerMember("Male", "Female");
        String other = registerMember("Female", "Male");
        memberWithDashboard(me);
        String otherId = memberId(loginCookie(other));
        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));

        openMenu(dashboard, other).findViewById(R.id.report_user_btn).performClick();
        // The report uses the confirm dialog with its text input made visible; the typed text
        // becomes the report's message.
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.message_input);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("Fake profile " + otherId);
        confirm("Do you want to report " + other + "? Please tell us why.");
        okOnSuccess();

        // The stub server's port comes from the belnonix.web property, and supportMessages lists
        // the reports it received; one must name the reported id, the category "user" and the
        // exact typed text.
        int port = URI.create(System.getProperty("belnonix.web")).getPort();
        assertTrue(StubServer.supportMessages(port).stream().anyMatch(report -> otherId.equals(report.get("relatesTo"))
                && "user".equals(report.get("category")) && ("Fake profile " + otherId).equals(report.get("message"))));
    }

    @Test
    public void anInvitationIsAcceptedOrDeclinedInTheOtherMembersChat() {
        String me = registerMember("Male", "Female");
        String accepting = registerMember("Female", "Male");
        String declining = registerMember("Female", "Male");
        String cookie = memberWithDashboard(me);
        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));
        // Both members are invited first; the menu closing marks each invitation as done, and the
        // server then shows the pending state "send".
        for (String other : List.of(accepting, declining)) {
            Dialog menu = openMenu(dashboard, other);
            menu.findViewById(R.id.friends_btn).performClick();
            confirm("Do you want to invite " + other + " to be your friend?");
            waitUntil("the invitation", () -> !menu.isShowing());
            assertEquals("send", friendState(cookie, other));
        }

        // Each invitation is answered by the invited member in their own chat: the positive button
        // accepts, giving "yes", and the negative one declines, giving "no".
        answerInvitationInChat(accepting, me, DialogInterface.BUTTON_POSITIVE);
        answerInvitationInChat(declining, me, DialogInterface.BUTTON_NEGATIVE);

        assertEquals("yes", friendState(cookie, accepting));
        assertEquals("no", friendState(cookie, declining));
    }

    @Test
    public void aFriendIsRemovedAndAFavoriteAddedAndRemoved() {
        String me = registerMember("Male", "Female");
        String friend = registerMember("Female", "Male");
        String cookie = memberWithDashboard(me);
        befriend(cookie, loginCookie(friend));
        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));

        Dialog menu = openMenu(dashboard, friend);
        // The favorites label reflects the current state, so it must flip between the two taps
        // while the server's favorites count goes from 1 to 0.
        assertEquals("Add to favorites", label(menu, R.id.favorites_lbl));
        menu.findViewById(R.id.favorites_btn).performClick();
        confirmAndWaitUntilClosed(menu);
        assertEquals(1, call("GET", "contact/getFavorites", null, cookie).get("length").getAsInt());

        menu = openMenu(dashboard, friend);
        assertEquals("Remove from favorites", label(menu, R.id.favorites_lbl));
        menu.findViewById(R.id.favorites_btn).performClick();
        confirmAndWaitUntilClosed(menu);
        assertEquals(0, call("GET", "contact/getFavorites", null, cookie).get("length").getAsInt());

        menu = openMenu(dashboard, friend);
        // befriend made this member a friend, so the same button now removes the friendship; a
        // reopened menu offers adding again.
        assertEquals("Remove friend", label(menu, R.id.friends_lbl));
        menu.findViewById(R.id.friends_btn).performClick();
        confirmAndWaitUntilClosed(menu);
        assertEquals("no", friendState(cookie, friend));
        assertEquals("Add as friend", label(openMenu(dashboard, friend), R.id.friends_lbl));
    }

    @Test
    public void aBlockedMemberLeavesTheListsAndCanOnlyBeReportedOrUnblocked() {
        String me = registerMember("Male", "Female");
        String other = registerMember("Female", "Male");
        String cookie = memberWithDashboard(me);
        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));

        Dialog menu = openMenu(dashboard, other);
        menu.findViewById(R.id.block_btn).performClick();
        confirm("Do you want to block " + other + "?");
        waitUntil("the block", () -> !menu.isShowing());
        // After blocking, an alert names the blocked member, the member leaves the dashboard list
        // and the server's blacklist holds one entry.
        assertEquals(other + " has been blocked.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(names(dashboard.findViewById(R.id.mow_list)).contains(other));
        assertEquals(1, call("GET", "contact/getBlacklist", null, cookie).get("length").getAsInt());

        // ContactsFilter 3 opens the grid on blocked members, the same value the left drawer's
        // blocked button sends.
        UserGridActivity blocked = start(UserGridActivity.class, new Intent().putExtra("ContactsFilter", 3));
        GridView grid = blocked.findViewById(R.id.users_grid);
        // populateItems lays out the grid's children so child 0 exists for the click.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog blockedMenu = ShadowDialog.getLatestDialog();
        // Enabled ids are collected in the array's order, so the expected list must keep that
        // order: back, report and block.
        List<Integer> enabled = new ArrayList<>();
        for (int id : new int[]{R.id.menu_back_btn, R.id.profile_btn, R.id.send_message_btn, R.id.gift_btn,
                R.id.kissen_btn, R.id.nudge_btn, R.id.heart_btn, R.id.report_user_btn, R.id.friends_btn,
                R.id.favorites_btn, R.id.block_btn}) {
            if (blockedMenu.findViewById(id).isEnabled()) {
                enabled.add(id);
            }
        }
        assertEquals(List.of(R.id.menu_back_btn, R.id.report_user_btn, R.id.block_btn), enabled);
        // For a blocked member the block button turns into unblocking, after which the blacklist
        // and the grid are both empty.
        assertEquals("Unblock user", label(blockedMenu, R.id.block_lbl));

        blockedMenu.findViewById(R.id.block_btn).performClick();
        confirmAndWaitUntilClosed(blockedMenu);
        assertEquals(0, call("GET", "contact/getBlacklist", null, cookie).get("length").getAsInt());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void onTheOwnEntryNoMenuOpens() {
        String me = registerMember("Male", "Female");
        String cookie = memberWithDashboard(me);
        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));
        // The latest dialog is captured first; if setup opened a menu for the member's own entry,
        // a different dialog would be the latest afterwards.
        Dialog before = ShadowDialog.getLatestDialog();
        RawContact own = new RawContact();
        own.setId(memberId(cookie));
        own.setName(me);

        new ContactMenu(dashboard, dashboard).setup(own);

        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** The invited member logs in, opens the chat with the inviter and answers the invitation there. */
    private static void answerInvitationInChat(String invited, String inviter, int button) {
        // Logging in through the screen switches the app's session to the invited member before
        // the chat opens.
        loginThroughScreen(invited);
        ChatActivity chat = start(ChatActivity.class, new Intent()
                .putExtra("CurrentFriendsId", memberId(loginCookie(inviter))).putExtra("DETAIL_TITLE", inviter));
        ListView messages = chat.findViewById(R.id.message_list);
        // The invitation is expected as the only row of the chat with the inviter.
        waitUntil("the invitation in the chat", () -> messages.getAdapter().getCount() == 1);
        shadowOf(messages).populateItems();
        // Tapping the invitation's picture opens the question dialog that the chosen button
        // answers.
        messages.getChildAt(0).findViewById(R.id.message_picture_img).performClick();
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(inviter + " wants to be your friend. Do you accept?", shadowOf(answer).getMessage().toString());
        answer.getButton(button).performClick();
        waitUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Finds the entry by name in adapter order and clicks the child at the same index, so this
     * assumes the list lays out its children from position 0; the assert's message names the
     * missing member.
     */
    private static Dialog openMenu(DashboardActivity dashboard, String name) {
        HListView mow = dashboard.findViewById(R.id.mow_list);
        int position = names(mow).indexOf(name);
        assertTrue(name + " on the dashboard", position >= 0);
        mow.getChildAt(position).performClick();
        // idle() runs before the latest dialog is read, and the menu must be showing.
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    /**
     * Names are read from the adapter's RawContact items, not from the visible children.
     */
    private static List<String> names(HListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((RawContact) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** Checks the confirm dialog's text and taps Send. */
    private static void confirm(String text) {
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) confirm.findViewById(R.id.tvDescription)).getText().toString());
        confirm.findViewById(R.id.btnSend).performClick();
    }

    /**
     * Taps Send without checking the text, then waits for the menu, not the confirm dialog, to
     * close as the sign that the change is done.
     */
    private static void confirmAndWaitUntilClosed(Dialog menu) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
        waitUntil("the change", () -> !menu.isShowing());
    }

    /** Waits for the success dialog and taps its OK. */
    private static void okOnSuccess() {
        // No alert may exist yet, hence the null check; String.valueOf also turns a missing
        // message into text, so the wait keeps polling instead of failing.
        waitUntil("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Sent successfully.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String label(Dialog menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /**
     * Collects each message's textIdx in the server's order, so callers can compare the sequence
     * of kinds.
     */
    private static List<String> textIdx(JsonArray messages) {
        List<String> kinds = new ArrayList<>();
        for (JsonElement message : messages) {
            kinds.add(message.getAsJsonObject().get("textIdx").getAsString());
        }
        return kinds;
    }

    /**
     * Returns the server's friendship state between the cookie's member and the other; the tests
     * here see "send", "yes" and "no".
     */
    private static String friendState(String cookie, String other) {
        return call("POST", "user/isAFriend", Map.of("contact_id", memberId(loginCookie(other))), cookie)
                .get("state").getAsString();
    }

    /**
     * The invitation has to exist before the other member can accept it, so the two calls run in
     * this order.
     */
    private static void befriend(String cookie, String otherCookie) {
        call("POST", "message/invite", Map.of("sendTo", memberId(otherCookie)), cookie);
        call("POST", "message/accept", Map.of("sendto", memberId(cookie)), otherCookie);
    }
}
