/*
 * Exercises the side drawers: the left one shows the member's name, balance and avatar and opens
 * each screen, and the right one lists friends and favorites and opens the contact menu. A drawer
 * opens when its menu button is tapped, and its slide is animated, so frames() draws the window
 * repeatedly before isDrawerOpen is checked; openDrawer bundles the tap, the frames and that
 * check. Started screens are read from the activity's recorded next intent, and its ContactsFilter
 * extra tells which grid category was asked for.
 */
package com.belnonix.controller.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.buycoins.activities.BuyCoinsActivity;
import com.belnonix.controller.contacts.activities.UserGridActivity;
import com.belnonix.controller.dashboard.activities.DashboardActivity;
import com.belnonix.controller.info.InfoActivity;
import com.belnonix.controller.messages.activities.MessagesActivity;
import com.belnonix.controller.profile.activities.ProfileActivity;
import com.belnonix.controller.search.activities.SearchActivity;
import com.belnonix.model.api.raw.RawContact;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawersTest extends ServerTestCase {

    @Test
    public void leftDrawerShowsTheMemberOpensEachScreenAndReloadsTheBalance() {
        String me = registerMember("Male", "Female");
        String other = registerMember("Female", "Male");
        String cookie = memberWithDashboard(me);
        giveProfilePicture(cookie);
        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));
        View left = dashboard.findViewById(R.id.left_drawer);

        assertEquals(me, ((TextView) left.findViewById(R.id.name_lbl)).getText().toString());
        assertEquals("100", ((TextView) left.findViewById(R.id.coins_lbl)).getText().toString());
        ImageView avatar = left.findViewById(R.id.avatar_img);
        // The avatar counts as loaded once its drawable is no longer created from a resource id,
        // which Robolectric reports as zero or less.
        waitUntil("the profile picture", () -> shadowOf(avatar.getDrawable()).getCreatedFromResId() <= 0);

        // Each row holds the button, the screen it must start and the expected ContactsFilter, or
        // -1 where no filter extra is expected; 0 to 3 select visitors, friends, favorites and
        // blocked.
        Object[][] items = {
                {R.id.profile_btn, ProfileActivity.class, -1},
                {R.id.messages_btn, MessagesActivity.class, -1},
                {R.id.buy_coins_btn, BuyCoinsActivity.class, -1},
                {R.id.visitors_btn, UserGridActivity.class, 0},
                {R.id.friends_btn, UserGridActivity.class, 1},
                {R.id.favorites_btn, UserGridActivity.class, 2},
                {R.id.blocked_btn, UserGridActivity.class, 3},
                {R.id.search_btn, SearchActivity.class, -1},
                {R.id.info_btn, InfoActivity.class, -1}};
        for (Object[] item : items) {
            openDrawer(dashboard, R.id.left_menu_btn, left);
            left.findViewById((Integer) item[0]).performClick();
            // The drawer closes with an animation, so frames run before isDrawerOpen is checked.
            frames(dashboard);
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            assertEquals(item[2], next.getIntExtra("ContactsFilter", -1));
            assertFalse(drawer(dashboard).isDrawerOpen(left));
        }

        // on its own screen the item only closes the drawer
        openDrawer(dashboard, R.id.left_menu_btn, left);
        left.findViewById(R.id.dashboard_btn).performClick();
        frames(dashboard);
        // A null next intent means no screen was started, and the dashboard must not finish.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertFalse(drawer(dashboard).isDrawerOpen(left));
        assertFalse(dashboard.isFinishing());

        // a gift sent meanwhile costs 10 coins: refresh shows the server's balance, the drawer stays
        call("POST", "message/send", Map.of("sendto", memberId(loginCookie(other)), "typeOf", "101"), cookie);
        openDrawer(dashboard, R.id.left_menu_btn, left);
        left.findViewById(R.id.refresh_btn).performClick();
        TextView coins = left.findViewById(R.id.coins_lbl);
        // The label is expected to go from 100 to 90, the balance the server reports after the
        // gift.
        waitUntil("the new balance", () -> coins.getText().toString().equals("90"));
        frames(dashboard);
        // Refreshing reloads the balance but leaves the drawer open.
        assertTrue(drawer(dashboard).isDrawerOpen(left));
    }

    @Test
    public void onTheGridTheLeftDrawerSwitchesItsCategory() {
        String me = registerMember("Male", "Female");
        memberWithDashboard(me);
        loginThroughScreen(me);
        // The grid opens on filter 1, the friends category.
        UserGridActivity grid = start(UserGridActivity.class,
                new Intent().putExtra("ContactsFilter", 1).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        View left = grid.findViewById(R.id.left_drawer);

        openDrawer(grid, R.id.left_menu_btn, left);
        left.findViewById(R.id.blocked_btn).performClick();
        frames(grid);

        // Choosing another category on the grid starts nothing and finishes nothing; the grid
        // switches in place, as its title now reads "Blocked".
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertFalse(drawer(grid).isDrawerOpen(left));
        assertFalse(grid.isFinishing());
        assertEquals("Blocked", ((TextView) grid.findViewById(R.id.title_lbl)).getText().toString());
    }

    @Test
    public void rightDrawerListsFriendsAndFavoritesAndOpensTheContactMenu() {
        String me = registerMember("Male", "Female");
        String friend = registerMember("Female", "Male");
        String favorite = registerMember("Female", "Male");
        String later = registerMember("Female", "Male");
        String cookie = memberWithDashboard(me);
        String friendCookie = loginCookie(friend);
        // The friend is made by invitation and acceptance, then both the favorite and the friend
        // are declared favorites.
        call("POST", "message/invite", Map.of("sendTo", memberId(friendCookie)), cookie);
        call("POST", "message/accept", Map.of("sendto", memberId(cookie)), friendCookie);
        call("POST", "contact/declareFavorite", Map.of("contact_id", memberId(loginCookie(favorite))), cookie);
        call("POST", "contact/declareFavorite", Map.of("contact_id", memberId(friendCookie)), cookie);
        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));
        View right = dashboard.findViewById(R.id.right_drawer);
        openDrawer(dashboard, R.id.right_menu_btn, right);
        ListView list = right.findViewById(R.id.contacts_list);

        // The headings are items of the list too, and the friend appears once, only under Friends,
        // although also a favorite.
        assertEquals(List.of("Friends", friend, "Favorites", favorite), names(list));

        // pulled down, the list is reloaded from the server
        call("POST", "contact/declareFavorite", Map.of("contact_id", memberId(loginCookie(later))), cookie);
        // The new favorite is added on the server only, so it can show only once the pull reloads
        // the list.
        pullToRefresh(dashboard, R.id.message_refresh);
        waitUntil("the reloaded list", () -> names(list).contains(later));
        assertEquals(List.of("Friends", friend, "Favorites", favorite, later), names(list));

        // a tap opens the member's contact menu, whose changes the list shows
        shadowOf(list).populateItems();
        // Position 3 is the favorite: Friends 0, the friend 1, Favorites 2, the favorite 3.
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("Remove from favorites", ((TextView) menu.findViewById(R.id.favorites_lbl)).getText().toString());
        menu.findViewById(R.id.favorites_btn).performClick();
        // The latest dialog is now the confirm dialog raised by the favorites tap, and Send
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
        waitUntil("the changed list", () -> !names(list).contains(favorite));
        // Removing the favorite through the menu updates the drawer's list without another pull.
        assertEquals(List.of("Friends", friend, "Favorites", later), names(list));
    }

    /**
     * Every item, headings included, is cast to RawContact, so the headings' names appear in the
     * result.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((RawContact) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Draws the screen frame by frame for a second of its clock, as the display would, so that the
     * drawers slide open or closed.
     */
    private static void frames(Activity activity) {
        // The canvas is backed by a bitmap as large as the window, so the whole decor view draws
        // into it.
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            // Views draw with the attach info's drawing time, so it is set to the current clock
            // before each draw, letting the drawer animation advance from frame to frame.
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            window.draw(canvas);
            idle();
        }
    }

    /**
     * Opens a drawer through its menu button and fails unless the drawer ends up open.
     */
    private static void openDrawer(Activity activity, int buttonId, View drawer) {
        activity.findViewById(buttonId).performClick();
        frames(activity);
        assertTrue(drawer(activity).isDrawerOpen(drawer));
    }

    private static DrawerLayout drawer(Activity activity) {
        return activity.findViewById(R.id.drawer_layout);
    }
}
