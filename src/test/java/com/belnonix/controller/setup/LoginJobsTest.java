/*
 * Tests logging in and out through the app's screens against the test server. A member is
 * registered first, then the login is done from stored preferences, the login form or the
 * keyboard, and the app's state is checked through the objects its RoboGuice injector hands out.
 * The session is checked on the server by asking for the profile with the cookie the app holds.
 * The logout test changes a static flag of FinishableActivity and clears it again in a finally
 * block, so it does not leak into later tests.
 */
package com.belnonix.controller.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.FinishableActivity;
import com.belnonix.controller.dashboard.activities.DashboardActivity;
import com.belnonix.controller.dashboard.activities.FirstLaunchWizardActivity;
import com.belnonix.controller.info.InfoActivity;
import com.belnonix.controller.setup.activities.ForgotPasswordActivity;
import com.belnonix.controller.setup.activities.LoginActivity;
import com.belnonix.controller.setup.activities.SplashActivity;
import com.belnonix.core.managers.UserManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import pl.welrovia.vautils.local.SharedPreferencesUtil;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends ServerTestCase {

    @Test
    public void storedCredentialsLogInAtStartAndOpenTheDashboard() {
        String name = registerMember("Male", "Female");
        // Sets a profile text; the email login test shows that a member without one lands on the
        // wizard instead of the dashboard.
        call("POST", "user/wizardEdit", Map.of("profiltext", "Hi"), loginCookie(name));
        SharedPreferencesUtil preferences = inject(SharedPreferencesUtil.class);
        // The splash screen reads the login and password from these two preferences.
        preferences.savePreference("UserLogin", name, RuntimeEnvironment.getApplication());
        preferences.savePreference("UserPass", PASSWORD, RuntimeEnvironment.getApplication());

        SplashActivity splash = start(SplashActivity.class, new Intent());

        assertScreen(DashboardActivity.class, waitForStartedActivity(splash));
        assertTrue(splash.isFinishing());
        // The cookie the app keeps must open the member's own profile on the server.
        assertEquals(name, profile(inject(UserManager.class).getAuthenticationCookie()).get("name").getAsString());
    }

    @Test
    public void loginByEmailWithTheKeyboardLoadsTheDataAndOpensTheWizard() {
        String name = registerMember("Female", "Male");
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.login_input)).setText(name + "@mail.example");
        EditText password = login.findViewById(R.id.pass_input);
        password.setText(PASSWORD);
        // Sends the form with the keyboard's done action instead of the login button.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertScreen(FirstLaunchWizardActivity.class, waitForStartedActivity(login));
        assertTrue(login.isFinishing());
        UserManager user = inject(UserManager.class);
        assertEquals(name, user.getUser().getName());
        assertEquals(100, user.getCredits());
        assertEquals(3, user.getPrice());
        assertTrue(user.isTestPackageAvailable());
        // No toast means the login showed no error.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(name, profile(user.getAuthenticationCookie()).get("name").getAsString());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStays() {
        String name = registerMember("Male", "Female");
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.login_input)).setText(name);
        ((TextView) login.findViewById(R.id.pass_input)).setText("wrong");
        click(login, R.id.login_btn);

        // The error text comes from the server's reply, shown as a toast.
        waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("the password is wrong"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionClosesTheScreensAndKeepsOnlyTheName() {
        String name = registerMember("Male", "Female");
        loginThroughScreen(name);
        String cookie = inject(UserManager.class).getAuthenticationCookie();
        // Built with a controller so the screen can be paused, stopped and destroyed after the
        // logout.
        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class).setup();
        try {
            click(info.get(), R.id.left_menu_btn);
            click(info.get(), R.id.logout_btn);
            // Confirms the logout question.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertScreen(LoginActivity.class, waitForStartedActivity(info.get()));
            waitUntil("the screens closing", () -> info.get().isFinishing());
            // The old cookie no longer returns a name once the server has ended the session.
            waitUntil("the logout call", () -> !profile(cookie).has("name"));
            info.pause().stop().destroy();
            LoginActivity login = start(LoginActivity.class, new Intent());
            // The login form keeps the name but not the password.
            assertEquals(name, ((TextView) login.findViewById(R.id.login_input)).getText().toString());
            assertEquals("", ((TextView) login.findViewById(R.id.pass_input)).getText().toString());

            SplashActivity restart = start(SplashActivity.class, new Intent());
            // Without a stored password the splash goes to the login again instead of logging in.
            assertScreen(LoginActivity.class, waitForStartedActivity(restart));
        } finally {
            // The flag is static and outlives this test, so it is cleared even when an assertion
            // fails.
            FinishableActivity.setShouldBeFinished(false);
        }
    }

    @Test
    public void forgotPasswordSendsTheEmailAndCloses() {
        String name = registerMember("Female", "Male");
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.forgot_password_btn);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent);

        // With an empty address nothing is sent, no toast appears and the screen stays open.
        click(forgot, R.id.send_btn);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        ((TextView) forgot.findViewById(R.id.email_input)).setText(name + "@mail.example");
        click(forgot, R.id.send_btn);
        waitUntil("the screen closing", forgot::isFinishing);
        assertEquals(forgot.getString(R.string.forgot_password_success), ShadowToast.getTextOfLatestToast());
    }

    private static JsonObject profile(String cookie) {
        JsonObject reply = call("GET", "user/profil", null, cookie);
        // After a logout the reply has no user object, so the whole reply is returned and has no
        // name.
        return reply.has("user") ? reply.getAsJsonObject("user") : reply;
    }

    /**
     * Asks the application's RoboGuice injector, the one the screens are injected from.
     */
    private static <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
