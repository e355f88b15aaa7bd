/*
 * Tests the two registration screens against the test server. secondStep fills step one, including
 * the birthday from the date picker, and starts step two with the intent step one asked for; the
 * first screen is kept in a field so that step two's result can be handed back to it. The captcha
 * text is read from the stub server by the session id that step two holds. The tests then check
 * the legal pages, the form's error marks and the server's reply, and whether the new member can
 * log in.
 */
package com.belnonix.controller.setup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.dashboard.activities.FirstLaunchWizardActivity;
import com.belnonix.controller.setup.activities.LoginActivity;
import com.belnonix.controller.setup.activities.RegisterEmailResendActivity;
import com.belnonix.controller.setup.activities.RegistrationFirstActivity;
import com.belnonix.controller.setup.activities.RegistrationSecondActivity;
import com.belnonix.model.ApiUrls;
import com.belnonix.stub.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationJobsTest extends ServerTestCase {

    /**
     * Set by secondStep and read later when step two's result is delivered back.
     */
    private RegistrationFirstActivity first;

    @Test
    public void bothStepsRegisterAMemberWhoCanThenLogIn() {
        // The time makes the name new on every run, so the server does not refuse a taken name.
        String name = "Reg" + System.nanoTime();
        RegistrationSecondActivity second = secondStep(name);
        int[] buttons = {R.id.agb_btn, R.id.privacy_btn, R.id.withdrawal_btn};
        String[] pages = {"agbs", "datenschutz", "widerruf"};
        // Each button opens a dialog whose web view loads one page under the server's web address;
        // the dialog is closed so the next lookup finds the next one.
        for (int i = 0; i < buttons.length; i++) {
            click(second, buttons[i]);
            WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
            assertEquals(ApiUrls.SERVER_WEB + "/home/" + pages[i], shadowOf(web).getLastLoadedUrl());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The stub server gives the right captcha text for this screen's session.
        fill(second, name, StubServer.captchaText(sessionId(second)));
        // Ticks the privacy box; without it the form is not sent.
        click(second, R.id.privacy_container);
        click(second, R.id.register_btn);

        AlertDialog success = waitForDialog(second.getString(R.string.registration_success));
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(second.isFinishing());
        // Passes step two's result code to step one, which then closes too.
        shadowOf(first).receiveResult(second.getIntent(), shadowOf(second).getResultCode(), null);
        assertTrue(first.isFinishing());

        // A newly registered member logs in to the first launch wizard.
        assertEquals(FirstLaunchWizardActivity.class.getName(), loginThroughScreen(name).getComponent().getClassName());
        JsonObject user = call("GET", "user/profil", null, loginCookie(name)).getAsJsonObject("user");
        // The picker counts months from 0, so updateDate(1990, 7, 5) becomes 1990-08-05.
        assertEquals("1990-08-05 00:00:00", user.get("birthday").getAsString());
        assertEquals("Female", user.get("gender").getAsString());
        assertEquals("AT", user.get("geodb_parent").getAsString());
    }

    @Test
    public void mistakesAreShownAndAWrongCaptchaGetsTheServersError() {
        String name = "Reg" + System.nanoTime();
        RegistrationSecondActivity second = secondStep(name);
        // An empty name gives empty email fields.
        fill(second, "", StubServer.captchaText(sessionId(second)));
        ((TextView) second.findViewById(R.id.password_confirm_input)).setText("other");
        click(second, R.id.register_btn);

        assertNotNull(((TextView) second.findViewById(R.id.email_input)).getError());
        assertNotNull(((TextView) second.findViewById(R.id.password_confirm_input)).getError());
        assertNotNull(((TextView) second.findViewById(R.id.privacy_check)).getError());
        // The form did not reach the server; secondStep reset the dialogs, so any new one would
        // show here.
        assertNull(ShadowDialog.getLatestDialog());

        // Now the form is valid except for the captcha, so the server answers with its error.
        fill(second, name, "wrong");
        click(second, R.id.privacy_container);
        click(second, R.id.register_btn);
        waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("The security code is wrong."));
        assertFalse(second.isFinishing());
        // Logging in with the name fails, so no member was created.
        assertFalse(call("POST", "login", Map.of("name", name, "password", PASSWORD), null)
                .get("result").getAsBoolean());
    }

    @Test
    public void theResendScreenShowsTheAddressAndGoesBack() {
        Intent intent = new Intent().putExtra(RegisterEmailResendActivity.EMAIL_PARAM, "anna@mail.example");
        RegisterEmailResendActivity resend = start(RegisterEmailResendActivity.class, intent);

        // The address passed in the intent appears in the screen's text.
        assertTrue(((TextView) resend.findViewById(R.id.email_lbl)).getText().toString().contains("anna@mail.example"));
        click(resend, R.id.return_btn);
        assertTrue(resend.isFinishing());
    }

    /** Fills step one as a member would (Woman looking for men, Austria, born 5 August 1990). */
    private RegistrationSecondActivity secondStep(String name) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.register_slide_btn);
        // Step one is started with the intent the login screen recorded.
        first = start(RegistrationFirstActivity.class, shadowOf(login).getNextStartedActivity());
        ((TextView) first.findViewById(R.id.name_input)).setText(name);
        ((Spinner) first.findViewById(R.id.i_am_drop)).setSelection(2);
        ((Spinner) first.findViewById(R.id.i_am_looking_for_drop)).setSelection(1);
        ((Spinner) first.findViewById(R.id.homeland_drop)).setSelection(2);
        ((TextView) first.findViewById(R.id.zip_code_input)).setText("1010");
        click(first, R.id.birthday_btn);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 7 is August.
        picker.updateDate(1990, 7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's answer reach the screen before moving on.
        idle();
        click(first, R.id.next_btn);

        Intent next = shadowOf(first).getNextStartedActivity();
        RegistrationSecondActivity second = start(RegistrationSecondActivity.class, next);
        // The captcha image appears once it is loaded, after which the session id used by
        // sessionId is set.
        waitUntil("the captcha", () -> second.findViewById(R.id.captcha_instruction_img).getVisibility() == View.VISIBLE);
        // Forgets the date picker, so later dialog lookups see only step two's dialogs.
        ShadowDialog.reset();
        return second;
    }

    private static void fill(RegistrationSecondActivity second, String name, String captcha) {
        // An empty name leaves both email fields empty, which step two must mark as an error.
        String email = name.isEmpty() ? "" : name + "@mail.example";
        ((TextView) second.findViewById(R.id.email_input)).setText(email);
        ((TextView) second.findViewById(R.id.email_confirm_input)).setText(email);
        ((TextView) second.findViewById(R.id.password_input)).setText(PASSWORD);
        ((TextView) second.findViewById(R.id.password_confirm_input)).setText(PASSWORD);
        ((TextView) second.findViewById(R.id.promotion_question_input)).setText("SPRING");
        ((TextView) second.findViewById(R.id.captcha_input)).setText(captcha);
    }

    /** The captcha's session id, which the screen keeps for its registration call. */
    private static String sessionId(RegistrationSecondActivity second) {
        // The screen holds the id only in a private field, so it is read by reflection.
        return ReflectionHelpers.getField(second, "sessionId");
    }

    private static AlertDialog waitForDialog(String message) {
        // getMessage gives a CharSequence; String.valueOf turns it into a String for the
        // comparison, and a null message becomes "null".
        waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
