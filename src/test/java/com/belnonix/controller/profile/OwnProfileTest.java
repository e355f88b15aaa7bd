/*
 * Checks the member's own profile, opened with an empty intent as the drawer does. The tests cover
 * the header, the overview and stats panels, the edit screen, reloading on resume, and deleting
 * the account. State is prepared on the server through `call` with a login cookie before logging
 * in through the screens. Results are then checked both in the views and again through the server.
 * Settings actions go through `menuItem`, which opens the header's right menu and returns whatever
 * activity the chosen item started.
 */
package com.belnonix.controller.profile;

import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.profile.activities.ProfileActivity;
import com.belnonix.controller.profile.activities.ProfileEditActivity;
import com.belnonix.controller.setup.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OwnProfileTest extends ProfileTestCase {

    @Test
    public void ownProfileShowsHeaderDataStatisticsAndAvatars() {
        String name = registerMember("Female", "Male");
        String cookie = loginCookie(name);
        call("POST", "user/wizardEdit", Map.of("hairColor", "Blond", "weight", "Slim", "profiltext", "Hello there"), cookie);
        // One profile picture plus a visitor's view, kiss and message produce the "Photos",
        // "Visitors", "Kisses", "Inbox" and "Messages overall" counts of 1 below. Every other
        // count stays 0.
        giveProfilePicture(cookie);
        String visitor = loginCookie(registerMember("Male", "Female"));
        call("POST", "user/view", Map.of("user_id", memberId(cookie)), visitor);
        call("POST", "message/sendKiss", Map.of("contact_id", memberId(cookie)), visitor);
        call("POST", "message/send", Map.of("sendto", memberId(cookie), "message", "Hi", "typeOf", "1"), visitor);
        loginThroughScreen(name);

        // as the drawer opens it
        ProfileActivity profile = start(ProfileActivity.class, new Intent());

        View header = profile.getActionBar().getCustomView();
        assertEquals("Profile", ((TextView) header.findViewById(R.id.title_lbl)).getText().toString());
        assertTrue(profile.findViewById(R.id.status_img).isSelected());
        // The small and full avatars load asynchronously, so both must show a bitmap before the
        // panels are compared.
        waitUntil("both avatars", () -> shown((ImageView) profile.findViewById(R.id.avatar_img)) != null
                && shown((ImageView) profile.findViewById(R.id.avatar_full)) != null);
        assertEquals(Arrays.asList("Nickname | " + name, "Gender | Female", "Country | Germany", "Postal code | 10115",
                "Age | " + call("GET", "user/profil", null, cookie).getAsJsonObject("user").get("age").getAsString(),
                "Zodiac sign | Leo", "Height | ", "Figure | Slim", "Hair colour | Blond", "Eye colour | ", "Skin colour | ",
                "Profile text", "Hello there"), rows(profile.findViewById(R.id.overview_panel)));

        // Switching to stats must show the stats panel and hide the overview panel.
        click(profile, R.id.stats_btn);
        assertEquals(Arrays.asList("Visitors | 1", "Friends | 0", "Photos | 1", "Favorites | 0", "Inbox | 1", "Outbox | 0",
                "Messages overall | 1", "Kisses | 1", "Nudges | 0", "Gifts | 0", "Cards | 0", "Hearts | 0"),
                rows(profile.findViewById(R.id.stats_panel)));
        assertTrue(profile.findViewById(R.id.stats_panel).isShown());
        assertTrue(!profile.findViewById(R.id.overview_panel).isShown());

        // The header's left button closes the profile.
        header.findViewById(R.id.left_menu_btn).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void editProfileStartsAtTheMemberValuesAndSavesThem() {
        String name = registerMember("Male", "Female");
        String cookie = loginCookie(name);
        call("POST", "user/wizardEdit", Map.of("hairColor", "Brown", "weight", "Athletic", "size", "171 - 180 cm",
                "firstname", "Max", "street", "Main St 1", "profiltext", "Old text"), cookie);
        loginThroughScreen(name);
        ProfileActivity profile = start(ProfileActivity.class, new Intent());

        // Item 1 of the settings menu opens the edit screen, and its intent is kept so the edit
        // result can be handed back to the profile.
        Intent editIntent = menuItem(profile, 1);
        ProfileEditActivity edit = start(ProfileEditActivity.class, editIntent);
        Spinner hair = edit.findViewById(R.id.hair_color_drop);
        assertEquals("Brown", hair.getSelectedItem());
        assertEquals("Athletic", ((Spinner) edit.findViewById(R.id.figure_drop)).getSelectedItem());
        assertEquals("171 - 180 cm", ((Spinner) edit.findViewById(R.id.size_drop)).getSelectedItem());
        // Eye colour was never set, so its spinner starts at "Not specified".
        assertEquals("Not specified", ((Spinner) edit.findViewById(R.id.eye_color_drop)).getSelectedItem());
        EditText text = edit.findViewById(R.id.profile_text_input);
        assertEquals("Old text", text.getText().toString());
        ViewGroup fixed = edit.findViewById(R.id.wizard_items_container);
        // The fixed wizard items are read by child index. Children 1, 2, 4 and 6 hold birthday,
        // first name, e-mail and street, each as title then value.
        assertEquals("Birthday 05.08.1990", texts(fixed.getChildAt(1)));
        assertEquals("First name Max", texts(fixed.getChildAt(2)));
        assertEquals("E-mail " + name + "@mail.example", texts(fixed.getChildAt(4)));
        assertEquals("Street Main St 1", texts(fixed.getChildAt(6)));

        // Position 4 of the hair spinner is the value the profile and server later report as
        // "Red".
        hair.setSelection(4);
        text.setText("New text");
        edit.findViewById(R.id.right_menu_btn).performClick();
        waitUntil("the saved profile", edit::isFinishing);
        // The edit screen's result is delivered to the profile by hand. Only then does the profile
        // show the saved values.
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);

        assertTrue(rows(profile.findViewById(R.id.overview_panel)).containsAll(
                Arrays.asList("Hair colour | Red", "Figure | Athletic", "New text")));
        assertEquals("Red", call("GET", "user/profil", null, cookie).getAsJsonObject("user").get("hairColor").getAsString());
    }

    @Test
    public void aResumedProfileShowsTheReloadedData() {
        String name = registerMember("Female", "Male");
        String cookie = loginCookie(name);
        call("POST", "user/wizardEdit", Map.of("profiltext", "Before"), cookie);
        loginThroughScreen(name);
        // An `ActivityController` is used so the test can drive pause and resume itself.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup();
        View overview = profile.get().findViewById(R.id.overview_panel);
        waitUntil("the profile", () -> rows(overview).contains("Before"));

        call("POST", "user/wizardEdit", Map.of("profiltext", "After"), cookie);
        // The text is changed on the server while the screen is open. Resuming must reload it, and
        // the wait covers the asynchronous fetch.
        profile.pause().resume();

        waitUntil("the reloaded profile", () -> rows(overview).contains("After"));
    }

    @Test
    public void deletingTheAccountLogsOutAndTheLoginNoLongerWorks() {
        String name = registerMember("Female", "Male");
        loginThroughScreen(name);
        ProfileActivity profile = start(ProfileActivity.class, new Intent());

        // Item 0 of the settings menu asks for confirmation to delete the account. It starts no
        // activity, so its returned intent is ignored.
        menuItem(profile, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = waitForStartedActivity(profile);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After deletion the server must refuse a login with the same name and password.
        assertFalse(call("POST", "login", Map.of("name", name, "password", PASSWORD), null).get("result").getAsBoolean());
    }

    /** Chooses an item of the settings menu and returns the screen it opens, if any. */
    private static Intent menuItem(ProfileActivity profile, int item) {
        // The settings menu is an alert dialog list opened by the header's right button.
        profile.getActionBar().getCustomView().findViewById(R.id.right_menu_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // `idle()` runs the work the click posted before the started activity is read. The result
        // is null when the item opened none.
        idle();
        return shadowOf(profile).getNextStartedActivity();
    }

    private static String texts(View item) {
        // Joins title and value with one space, e.g. "First name" and "Max" give "First name Max".
        return ((TextView) item.findViewById(R.id.title_lbl)).getText() + " "
                + ((TextView) item.findViewById(R.id.value_lbl)).getText();
    }
}
