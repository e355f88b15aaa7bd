/*
 * Drives the friends, favorites and contacts screens against the test server. Each test first sets
 * up relationships through raw API calls made with each member's own login cookie. It then logs in
 * through the login screen, so the started activity loads its data as that member. The friends and
 * favorites test removes each listed row with a left swipe and a confirmed dialog, then checks
 * through the API that the server list is empty. The contacts test checks that an incoming message
 * shows as one inbox row, and that tapping it starts the chat with the sender's id.
 */
package com.belnonix.controller.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.contacts.activities.ContactsActivity;
import com.belnonix.controller.contacts.activities.FavoritesActivity;
import com.belnonix.controller.contacts.activities.FriendsActivity;
import com.belnonix.controller.messages.activities.ChatActivity;
import com.belnonix.model.api.Message;
import com.belnonix.model.api.raw.RawContact;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing opens but the manifest declares, started directly after a login. */
public class ContactScreensTest extends ServerTestCase {

    @Test
    public void friendsAndFavoritesAreListedAndRemovedBySwipe() {
        String me = registerMember("Male", "Female");
        String friend = registerMember("Female", "Male");
        String favorite = registerMember("Female", "Male");
        String cookie = loginCookie(me);
        String friendCookie = loginCookie(friend);
        // The friendship needs both steps: an invite from me and the friend's accept, each sent
        // with its own cookie.
        call("POST", "message/invite", Map.of("sendTo", memberId(friendCookie)), cookie);
        call("POST", "message/accept", Map.of("sendto", memberId(cookie)), friendCookie);
        call("POST", "contact/declareFavorite", Map.of("contact_id", memberId(loginCookie(favorite))), cookie);
        loginThroughScreen(me);

        // Both screens start with an empty intent, so they rely only on the session the screen
        // login above created.
        FriendsActivity friends = start(FriendsActivity.class, new Intent());
        // The removal is checked twice: the helper waits for the on-screen list to empty, and the
        // API call confirms the server no longer counts the contact.
        swipeAwayTheOnlyRow(friends, friend, "Do you really want to remove this contact from your friends?");
        assertEquals(0, call("GET", "contact/getFriends", null, cookie).get("length").getAsInt());

        FavoritesActivity favorites = start(FavoritesActivity.class, new Intent());
        swipeAwayTheOnlyRow(favorites, favorite, "Do you really want to remove this contact from your favorites?");
        assertEquals(0, call("GET", "contact/getFavorites", null, cookie).get("length").getAsInt());
    }

    @Test
    public void theContactsScreenListsTheInboxAndOpensTheChat() {
        String me = registerMember("Male", "Female");
        String writer = registerMember("Female", "Male");
        String writerCookie = loginCookie(writer);
        call("POST", "message/send", Map.of("sendto", memberId(loginCookie(me)), "message", "Hi"), writerCookie);
        loginThroughScreen(me);

        ContactsActivity contacts = start(ContactsActivity.class, new Intent());
        ListView list = contacts.findViewById(R.id.friends_list);
        // The adapter fills asynchronously, so the test polls until the single conversation from
        // the writer is listed.
        waitUntil("the conversation", () -> list.getAdapter().getCount() == 1);
        assertEquals(writer, ((Message) list.getItemAtPosition(0)).getName());

        // Without populating, the shadowed list has no child views, and getChildAt(0) would give
        // nothing to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent must carry the sender's member id under this key, the same value
        // memberId derives from the writer's cookie.
        assertEquals(memberId(writerCookie), chat.getStringExtra("CurrentFriendsId"));
    }

    /**
     * Drags the row to the left until its menu shows, taps the menu's delete, confirms, and waits
     * until the list is empty.
     */
    private static void swipeAwayTheOnlyRow(Activity screen, String name, String question) {
        ListView list = screen.findViewById(R.id.message_list);
        waitUntil("the list", () -> list.getAdapter().getCount() == 1);
        assertEquals(name, ((RawContact) list.getItemAtPosition(0)).getName());
        // Idling lets layout run, so the first row has a position and size before the touch
        // coordinates are taken from it.
        idle();
        View row = list.getChildAt(0);
        // y is the row's vertical middle, and x starts 5 pixels inside the list's right edge, so
        // every event lands within the row.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        // Ten move events, 20 pixels and 20 milliseconds apart, drag the finger from right to
        // right minus 200; the up at t+220 ends the drag there.
        for (int dx = 20; dx <= 200; dx += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, right - dx, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, right - 200, y, 0));
        // A separate short tap at the right edge, 300 milliseconds later, hits the delete item of
        // the now revealed menu.
        list.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 300, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 350, MotionEvent.ACTION_UP, right, y, 0));
        idle();

        // The confirmation text is compared exactly, so the screen must show this question for the
        // given list.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the removal", () -> list.getAdapter().getCount() == 0);
    }
}
