/*
 * Drives the search screens of the app against the test server and checks what they show. Members
 * are registered and given pictures through server calls, then one logs in through the login
 * screen and the search form is filled in like a user would fill it. Each screen is started by
 * hand from the intent the previous one asked for, because Robolectric only records started
 * activities. Results are read off the grid's adapter by member name, and waitUntil polls until
 * the server's answer has reached the adapter.
 */
package com.belnonix.controller.search;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.search.activities.SearchActivity;
import com.belnonix.controller.search.activities.SearchResultsGridActivity;
import com.belnonix.model.api.raw.RawContact;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends ServerTestCase {

    @Test
    public void theSearchShowsWhomTheServerFoundAndRefreshRepeatsIt() {
        // hidden differs from shown only by lacking a profile picture, so with the image-only
        // toggle on, the first search must leave him out; woman has a picture but was registered
        // with the swapped gender pair, so the gender choice must exclude her.
        String me = registerMember("Female", "Male");
        String shown = registerMember("Male", "Female");
        String hidden = registerMember("Male", "Female");
        String woman = registerMember("Female", "Male");
        giveProfilePicture(loginCookie(shown));
        giveProfilePicture(loginCookie(woman));
        // The cookie is taken now so that the picture can be added later, after me has logged in
        // through the screen.
        String hiddenCookie = loginCookie(hidden);
        loginThroughScreen(me);
        SearchActivity search = start(SearchActivity.class, new Intent());

        // The postal code is already filled in when the form opens.
        assertEquals("10115", ((TextView) search.findViewById(R.id.postal_code_input)).getText().toString());
        ((TextView) search.findViewById(R.id.name_input)).setText("member");
        ((TextView) search.findViewById(R.id.age_from_input)).setText("30");
        ((Spinner) search.findViewById(R.id.gender_drop)).setSelection(1);
        ((Spinner) search.findViewById(R.id.homeland_drop)).setSelection(0);
        ((Spinner) search.findViewById(R.id.status_drop)).setSelection(1);
        ((Spinner) search.findViewById(R.id.activity_drop)).setSelection(1);
        ((Spinner) search.findViewById(R.id.distance_drop)).setSelection(1);
        click(search, R.id.image_only_container);
        click(search, R.id.search_btn);

        // The click only asks for the results screen; it is started from the recorded intent on
        // the next lines.
        Intent next = waitForStartedActivity(search);
        assertEquals(SearchResultsGridActivity.class.getName(), next.getComponent().getClassName());
        SearchResultsGridActivity results = start(SearchResultsGridActivity.class, next);
        waitUntil("the results", () -> names(results).contains(shown));
        assertFalse(names(results).contains(hidden));
        assertFalse(names(results).contains(woman));
        assertFalse(names(results).contains(me));

        // once he has a picture, the repeated search finds him too
        giveProfilePicture(hiddenCookie);
        // The refresh must send the same search again, so hidden now appears and shown is still
        // listed.
        pullToRefresh(results, R.id.message_refresh);
        waitUntil("the repeated search", () -> names(results).contains(hidden));
        assertTrue(names(results).contains(shown));
    }

    @Test
    public void aWrongAgeIsMarkedAndNotSearched() {
        loginThroughScreen(registerMember("Male", "Female"));
        SearchActivity search = start(SearchActivity.class, new Intent());
        EditText from = search.findViewById(R.id.age_from_input);
        EditText to = search.findViewById(R.id.age_to_input);

        from.setText("17");
        click(search, R.id.search_btn);
        // 17 is below the accepted range, so the from field gets its error and no search starts.
        assertEquals(search.getString(R.string.age_from_error), String.valueOf(from.getError()));

        from.setText("30");
        to.setText("25");
        click(search, R.id.search_btn);
        // With 30 to 25 the from value is now valid and its error is gone, but a lower bound above
        // the upper one marks the to field.
        assertNull(from.getError());
        assertEquals(search.getString(R.string.age_to_error), String.valueOf(to.getError()));

        // Neither click started another screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void thePartnerAndNextGridsShowTheDashboardsMembers() {
        String me = registerMember("Male", "Female");
        String woman = registerMember("Female", "Male");
        String man = registerMember("Male", "Female");
        loginThroughScreen(me);

        // The filter type is passed as an extra; with 7 only woman may appear, with 6 both woman
        // and man.
        SearchResultsGridActivity partner = start(SearchResultsGridActivity.class,
                new Intent().putExtra("FilterType", 7));
        waitUntil("the partners", () -> names(partner).contains(woman));
        assertFalse(names(partner).contains(man));
        SearchResultsGridActivity next = start(SearchResultsGridActivity.class,
                new Intent().putExtra("FilterType", 6));
        waitUntil("the members nearby", () -> names(next).containsAll(List.of(woman, man)));

        // a tap on a member opens the contact menu
        GridView grid = partner.findViewById(R.id.users_grid);
        // The shadow grid does not lay out its rows by itself; this creates the child views so
        // getChildAt can find them.
        shadowOf(grid).populateItems();
        // The position is taken from the adapter's order, which is also the order of the grid's
        // children.
        int position = names(partner).indexOf(woman);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Runs the tasks queued on the main looper so the contact menu's dialog is shown.
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.profile_btn).isShown());
    }

    /**
     * Expects the grid to have an adapter already and every item to be a RawContact.
     */
    private static List<String> names(Activity grid) {
        Adapter adapter = ((GridView) grid.findViewById(R.id.users_grid)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((RawContact) adapter.getItem(i)).getName());
        }
        return names;
    }
}
