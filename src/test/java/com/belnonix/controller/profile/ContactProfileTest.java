/*
 * Checks what a member sees on another member's profile when it is opened from the contact grid,
 * either as a friend or as a visitor. Each test first builds the server state through `call` and
 * `upload` with each member's login cookie, then logs in through the app's screens. It then walks
 * the real path: the grid filtered to friends or visitors, a tap on its only contact, and the
 * contact dialog's profile button. The intent that path produces is started as `ProfileActivity`.
 * Panels, dialogs and photos are then compared against the server state built earlier.
 */
package com.belnonix.controller.profile;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.belnonix.R;
import com.belnonix.controller.contacts.activities.UserGridActivity;
import com.belnonix.controller.profile.activities.PhotoOverviewActivity;
import com.belnonix.controller.profile.activities.ProfileActivity;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.stub.server.StubServer;
import com.belnonix.view.CustomViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactProfileTest extends ProfileTestCase {

    @Test
    public void aFriendsProfileShowsTheirDataFriendshipAndAllTheirPhotos() {
        // The friend registers with "Male" first, which the overview panel later shows as "Gender
        // | Male".
        String me = registerMember("Female", "Male"), friend = registerMember("Male", "Female");
        String myCookie = loginCookie(me), friendCookie = loginCookie(friend);
        String myId = memberId(myCookie), friendId = memberId(friendCookie);
        // An invitation from me that the friend accepts makes us friends, which the stats check as
        // "Friend | Yes" and which hides the invitation text.
        call("POST", "message/invite", Map.of("sendTo", friendId), myCookie);
        call("POST", "message/accept", Map.of("sendto", myId), friendCookie);
        call("POST", "message/sendHeart", Map.of("contact_id", myId), friendCookie);
        call("POST", "contact/declareFavorite", Map.of("contact_id", friendId), myCookie);
        call("POST", "user/wizardEdit", Map.of("eyeColor", "Green", "profiltext", "Hi, I am " + friend), friendCookie);
        upload(friendCookie, 0xFF0000);
        String friendsOnly = upload(friendCookie, 0x00FF00);
        // The stub server is addressed by the port of the URL in the `belnonix.web` system
        // property.
        StubServer.setFriendsOnly(URI.create(System.getProperty("belnonix.web")).getPort(), friendsOnly);
        loginThroughScreen(me);

        // Filter 1 is the friends grid, which holds only this friend.
        ProfileActivity profile = openFromContactMenu(1);

        assertTrue(rows(profile.findViewById(R.id.overview_panel)).containsAll(Arrays.asList(
                "Nickname | " + friend, "Gender | Male", "Eye colour | Green", "Hi, I am " + friend)));
        assertEquals(Arrays.asList("Profile", "Friend | Yes", "Favorite | Yes", "Friendship", "I like | No",
                "Likes me | Yes", "Messages | 2", "Gifts | 0"), rows(profile.findViewById(R.id.stats_panel)));
        assertEquals(View.GONE, profile.findViewById(R.id.not_friend_text).getVisibility());
        // Opening the profile must register me on the server as a visitor of the friend, so my id
        // appears in their visitor list.
        assertTrue(call("POST", "contact/getVisitors", null, friendCookie).toString().contains("\"id\":\"" + myId + "\""));
        for (View button : new View[] {profile.findViewById(R.id.avatar_btn),
                profile.getActionBar().getCustomView().findViewById(R.id.right_menu_btn)}) {
            // The latest dialog is captured before each click so `assertNotSame` proves the click
            // opened a new one rather than finding an old dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            button.performClick();
            assertNotSame(before, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.profile_btn).isShown());
            // Dismissing the dialog keeps it from being taken as the next button's result.
            ShadowDialog.getLatestDialog().dismiss();
        }

        click(profile, R.id.photos_btn);
        ListView photos = profile.findViewById(R.id.photo_list);
        // Row 0 is built straight from the adapter, and its second slot holds the second photo.
        // That is why the overview opens at item 1.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.photo_1_img).performClick();
        // The profile only records the activity it requested for result, so the overview is
        // started by hand from that intent.
        PhotoOverviewActivity overview = start(PhotoOverviewActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent);
        CustomViewPager pager = overview.findViewById(R.id.pager_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The photo menu is invisible because these photos belong to someone else.
        assertEquals(View.INVISIBLE, overview.findViewById(R.id.right_menu_btn).getVisibility());
    }

    @Test
    public void aVisitorsProfileOffersTheInvitationAndHidesTheirFriendsOnlyPhotos() {
        String me = registerMember("Female", "Male"), visitor = registerMember("Male", "Female");
        String myCookie = loginCookie(me), visitorCookie = loginCookie(visitor);
        // Viewing my profile puts this member into my visitors, which is the grid with filter 0.
        call("POST", "user/view", Map.of("user_id", memberId(myCookie)), visitorCookie);
        upload(visitorCookie, 0xFF0000);
        String friendsOnly = upload(visitorCookie, 0x00FF00);
        StubServer.setFriendsOnly(URI.create(System.getProperty("belnonix.web")).getPort(), friendsOnly);
        loginThroughScreen(me);

        ProfileActivity profile = openFromContactMenu(0);

        click(profile, R.id.stats_btn);
        // For a non-friend the stats panel stops after the "Friendship" heading, with none of the
        // rows a friend gets.
        assertEquals(Arrays.asList("Profile", "Friend | No", "Favorite | No", "Friendship"),
                rows(profile.findViewById(R.id.stats_panel)));
        View invite = profile.findViewById(R.id.not_friend_text);
        assertTrue(invite.isShown());
        // The invitation text becomes clickable only once the invitation state has loaded, so the
        // test waits for a listener before clicking.
        waitUntil("the invitation state", invite::hasOnClickListeners);
        invite.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
        // Once sent, the listener is removed, and the server reports the state "send" for this
        // contact.
        waitUntil("the invitation", () -> !invite.hasOnClickListeners());
        assertEquals("send", call("POST", "user/isAFriend", Map.of("contact_id", memberId(visitorCookie)), myCookie)
                .get("state").getAsString());

        click(profile, R.id.photos_btn);
        ListView photos = profile.findViewById(R.id.photo_list);
        // Only one photo is in the first row, because the friends-only upload is hidden from
        // non-friends.
        assertEquals(1, ((List<?>) photos.getAdapter().getItem(0)).size());
    }

    @Test
    public void aProfileWhoseContactLeftTheListsStillOffersTheInvitation() {
        String me = registerMember("Female", "Male"), visitor = registerMember("Male", "Female");
        String myCookie = loginCookie(me);
        call("POST", "user/view", Map.of("user_id", memberId(myCookie)), loginCookie(visitor));
        loginThroughScreen(me);
        // The intent is captured while the contact is still in the visitors list. The lists are
        // then emptied, so the profile starts for a contact that no list holds.
        Intent open = profileFromContactMenu(0);
        // he is in none of the lists any more (the visitors, the dashboard's)
        ContactManager contacts = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ContactManager.class);
        contacts.setContacts(new ArrayList<>());
        for (List<?> list : List.of(contacts.getMow(), contacts.getNext(), contacts.getPartner())) list.clear();

        ProfileActivity profile = start(ProfileActivity.class, open);

        click(profile, R.id.stats_btn);
        View invite = profile.findViewById(R.id.not_friend_text);
        assertTrue(invite.isShown());
        waitUntil("the invitation state", invite::hasOnClickListeners);
    }

    /** Opens the contact grid (0 visitors, 1 friends) as the drawer does, and their profile from the contact menu. */
    private static ProfileActivity openFromContactMenu(int filter) {
        return start(ProfileActivity.class, profileFromContactMenu(filter));
    }

    /** The screen the contact menu's profile button opens for the only contact of the grid. */
    private static Intent profileFromContactMenu(int filter) {
        // The filter extra picks which contacts the grid loads, as `openFromContactMenu`
        // documents.
        Intent intent = new Intent().putExtra(UserGridActivity.CONTACTS_FILTER, filter);
        UserGridActivity grid = start(UserGridActivity.class, intent);
        GridView users = grid.findViewById(R.id.users_grid);
        // Every test registers fresh members, so the grid is expected to load exactly one contact.
        // The wait covers the asynchronous load.
        waitUntil("the contact", () -> users.getAdapter().getCount() == 1);
        // The item click needs no real view, because only position 0 matters for opening the
        // contact dialog.
        users.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_btn).performClick();
        Intent open = waitForStartedActivity(grid);
        // The default of `true` means a missing extra also fails, so the contact menu must set
        // `SHOW_USER_PROFILE` to false explicitly.
        assertTrue(!open.getBooleanExtra(ProfileActivity.SHOW_USER_PROFILE, true));
        return open;
    }
}
