/*
 * Checks the contacts grid screen. A server-side setup gives the logged-in member one visitor,
 * friend, favorite and blocked member each. The test then switches categories through the radio
 * buttons and the drawer, refreshes, and taps a cell. The grid's content is read back by name
 * through its adapter, and its heading through title. Two smaller tests build the grid adapter
 * directly and feed the injected contact manager twice with a contact whose id is empty.
 */
package com.belnonix.controller.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.contacts.activities.UserGridActivity;
import com.belnonix.controller.contacts.adapters.UserGridAdapter;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.raw.RawContact;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserGridJobsTest extends ServerTestCase {

    @Test
    public void theGridShowsEachCategoryOfContacts() {
        String me = registerMember("Male", "Female");
        String visitor = registerMember("Female", "Male");
        String friend = registerMember("Female", "Male");
        String favorite = registerMember("Female", "Male");
        String blocked = registerMember("Female", "Male");
        String later = registerMember("Female", "Male");
        String cookie = loginCookie(me);
        String myId = memberId(cookie);
        String friendCookie = loginCookie(friend);
        // The visitor views my profile with their own cookie, which makes them my only visitor.
        call("POST", "user/view", Map.of("user_id", myId), loginCookie(visitor));
        call("POST", "message/invite", Map.of("sendTo", memberId(friendCookie)), cookie);
        call("POST", "message/accept", Map.of("sendto", myId), friendCookie);
        call("POST", "contact/declareFavorite", Map.of("contact_id", memberId(loginCookie(favorite))), cookie);
        call("POST", "user/blockUser", Map.of("contact_id", memberId(loginCookie(blocked))), cookie);
        loginThroughScreen(me);

        // A ContactsFilter of 2 opens the favorites category, as the title assertion below
        // confirms.
        UserGridActivity grid = start(UserGridActivity.class, new Intent().putExtra("ContactsFilter", 2));
        waitUntil("the favorites", () -> names(grid).equals(List.of(favorite)));
        assertEquals("Favorites", title(grid));

        // Each row pairs a radio button id with the title it should show and the only member
        // expected in that category.
        Object[][] radios = {{R.id.visitors_check, "Visitors", visitor}, {R.id.friends_check, "Friends", friend},
                {R.id.blocked_check, "Blocked", blocked}};
        for (Object[] radio : radios) {
            click(grid, (Integer) radio[0]);
            // radio[1] + "" turns the Object title into the String description that waitUntil
            // takes.
            waitUntil(radio[1] + "", () -> names(grid).equals(List.of(radio[2])));
            assertEquals(radio[1], title(grid));
        }

        // in the open drawer, favorites switches the grid and closes the drawer
        DrawerLayout drawer = grid.findViewById(R.id.drawer_layout);
        View left = grid.findViewById(R.id.left_drawer);
        // Opening without animation makes the drawer's buttons usable at once, without idling
        // through a slide.
        drawer.openDrawer(left, false);
        left.findViewById(R.id.favorites_btn).performClick();
        waitUntil("the favorites", () -> names(grid).equals(List.of(favorite)));
        assertEquals("Favorites", title(grid));
        assertTrue(((RadioButton) grid.findViewById(R.id.favorites_check)).isChecked());
        // The drawer's favorites button must only switch the grid, not leave the screen.
        assertFalse(grid.isFinishing());

        // pulled down, the category is reloaded from the server
        call("POST", "contact/declareFavorite", Map.of("contact_id", memberId(loginCookie(later))), cookie);
        SwipeRefreshLayout refresh = grid.findViewById(R.id.message_refresh);
        pullToRefresh(grid, R.id.message_refresh);
        waitUntil("the reloaded favorites", () -> names(grid).size() == 2);
        assertTrue(names(grid).containsAll(List.of(favorite, later)));
        // After the reload, the refresh indicator must have been stopped.
        assertFalse(refresh.isRefreshing());

        // a tap on a member opens the contact menu
        GridView cells = grid.findViewById(R.id.users_grid);
        // Populating creates the cell views, so getChildAt(0) has a view to click.
        shadowOf(cells).populateItems();
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.profile_btn).isShown());
    }

    @Test
    public void aGridAdapterBuiltWithHandlersShowsItsContacts() {
        loginThroughScreen(registerMember("Male", "Female"));
        UserGridActivity grid = start(UserGridActivity.class, new Intent().putExtra("ContactsFilter", 2));
        RawContact contact = contact("7", "Anna");
        // The third constructor argument is passed as null, and the cell must still render.
        UserGridAdapter adapter = new UserGridAdapter(grid, new ArrayList<>(List.of(contact)), null);

        View row = adapter.getView(0, null, grid.findViewById(R.id.users_grid));

        assertEquals("Anna", ((TextView) row.findViewById(R.id.name_lbl)).getText().toString());
        // The contact has no avatar set, so the cell shows the placeholder avatar resource.
        assertEquals(R.drawable.dashboard_avatar,
                shadowOf(((ImageView) row.findViewById(R.id.avatar_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRefreshedListMergesAContactWithAnEmptyId() {
        ContactManager contacts = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ContactManager.class);
        // Two distinct contacts with the same empty id and name are added in two calls; only the
        // second carries the favorite flag.
        contacts.addContacts(new ArrayList<>(List.of(contact("", "Anna"))));
        RawContact again = contact("", "Anna");
        again.setFavorite(true);

        contacts.addContacts(new ArrayList<>(List.of(again)));

        // The test requires exactly one entry, equal to the newer instance, so a second add with
        // the same empty id must not leave two entries.
        assertEquals(List.of(again), contacts.getContacts());
    }

    private static RawContact contact(String id, String name) {
        RawContact contact = new RawContact();
        contact.setId(id);
        contact.setName(name);
        return contact;
    }

    private static String title(UserGridActivity grid) {
        return ((TextView) grid.findViewById(R.id.title_lbl)).getText().toString();
    }

    /**
     * Reads names from the adapter rather than from views, so it works before any cell is laid
     * out.
     */
    private static List<String> names(UserGridActivity grid) {
        Adapter adapter = ((GridView) grid.findViewById(R.id.users_grid)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((RawContact) adapter.getItem(i)).getName());
        }
        return names;
    }
}
