/*
 * Checks the dashboard against server data. After a block, a visit and a message are set up, the
 * logged-in member's dashboard must show coin and message counts and fill its horizontal member
 * strips. It must then reload on a pull, open the contact menu on a tap, and route each button to
 * its screen. Strip contents are read as names through each HListView's adapter. A second test
 * checks the empty state when nobody wrote or visited.
 */
package com.belnonix.controller.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.buycoins.activities.BuyCoinsActivity;
import com.belnonix.controller.contacts.activities.UserGridActivity;
import com.belnonix.controller.dashboard.activities.DashboardActivity;
import com.belnonix.controller.messages.activities.MessagesActivity;
import com.belnonix.controller.search.activities.SearchActivity;
import com.belnonix.controller.search.activities.SearchResultsGridActivity;
import com.belnonix.model.api.raw.RawContact;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import it.sephiroth.android.library.widget.HListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardJobsTest extends ServerTestCase {

    @Test
    public void theDashboardShowsTheServersMembersAndLeadsOn() {
        String me = registerMember("Female", "Male");
        String man = registerMember("Male", "Female");
        String woman = registerMember("Female", "Male");
        String blocked = registerMember("Male", "Female");
        String cookie = memberWithDashboard(me);
        // Blocking this member must keep them out of the members strip, even though they
        // registered after the others.
        call("POST", "user/blockUser", Map.of("contact_id", memberId(loginCookie(blocked))), cookie);
        String womanCookie = loginCookie(woman);
        call("POST", "user/view", Map.of("user_id", memberId(cookie)), womanCookie);
        // This single message is what makes the message counter read 1 and become visible.
        call("POST", "message/send", Map.of("sendto", memberId(cookie), "message", "Hi", "typeOf", "1"), womanCookie);

        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));

        // With no purchase or spending in this test, the coin label must show 100.
        assertEquals("100", text(dashboard, R.id.dashboard_funcoins_lbl));
        assertEquals("1", text(dashboard, R.id.dashboard_messages_lbl));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_messages_lbl).getVisibility());
        List<String> mow = names(dashboard, R.id.mow_list);
        // The expected order puts woman, who registered later, before man, so the strip lists
        // newer members first.
        assertEquals(List.of(woman, man), mow.subList(0, 2));
        assertFalse(mow.contains(blocked));
        assertEquals(List.of(woman), names(dashboard, R.id.visitors_list));
        assertEquals(man, names(dashboard, R.id.partner_list).get(0));
        assertEquals(List.of(woman, man), names(dashboard, R.id.next_list).subList(0, 2));

        // pulled down, the strips show who joined since
        String newcomer = registerMember("Male", "Female");
        pullToRefresh(dashboard, R.id.dashboard_refresh);
        SwipeRefreshLayout refresh = dashboard.findViewById(R.id.dashboard_refresh);
        // The indicator stopping is the signal that the reloaded lists are in place.
        waitUntil("the reloaded dashboard", () -> !refresh.isRefreshing());
        assertEquals(List.of(newcomer, woman, man), names(dashboard, R.id.mow_list).subList(0, 3));
        assertEquals(newcomer, names(dashboard, R.id.partner_list).get(0));

        // a tap on a member opens the contact menu
        HListView partners = dashboard.findViewById(R.id.partner_list);
        // The first partner cell, which the refresh made the newcomer's, is clicked to open the
        // contact menu.
        partners.getChildAt(0).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.profile_btn).isShown());
        // The menu is dismissed so it does not stay over the buttons clicked below.
        ShadowDialog.getLatestDialog().dismiss();

        // Each row holds a button id, the activity it must start, an int extra key and its
        // expected value. An empty key with -1 means no int extra is expected, so getIntExtra
        // returns its default.
        Object[][] buttons = {
                {R.id.dashboard_funcoins_btn, BuyCoinsActivity.class, "", -1},
                {R.id.dashboard_messages_btn, MessagesActivity.class, "", -1},
                {R.id.dashboard_search_btn, SearchActivity.class, "", -1},
                {R.id.visitors_btn, UserGridActivity.class, "ContactsFilter", 0},
                {R.id.partner_btn, SearchResultsGridActivity.class, "FilterType", 7},
                {R.id.next_btn, SearchResultsGridActivity.class, "FilterType", 6}};
        for (Object[] button : buttons) {
            click(dashboard, (Integer) button[0]);
            // getNextStartedActivity takes the intent off the queue, so each button's check sees
            // only the activity that button started.
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            assertEquals(button[3], next.getIntExtra((String) button[2], -1));
        }
    }

    @Test
    public void withoutNewMessagesTheCountIsHidden() {
        String me = registerMember("Male", "Female");
        memberWithDashboard(me);

        DashboardActivity dashboard = start(DashboardActivity.class, loginThroughScreen(me));

        // With no new messages the counter is invisible rather than gone, and with no visitors the
        // visitors strip's empty view shows.
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.dashboard_messages_lbl).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.visitors_empty_view).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> names(Activity activity, int stripId) {
        Adapter adapter = ((HListView) activity.findViewById(stripId)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((RawContact) adapter.getItem(i)).getName());
        }
        return names;
    }
}
