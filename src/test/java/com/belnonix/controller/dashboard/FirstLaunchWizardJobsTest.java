/*
 * Covers the first-launch wizard that a new member's screen login leads to: filling the profile,
 * choosing an avatar from the gallery or the camera, finishing, and skipping. An avatar choice
 * passes through three started activities. The picker dialog leads to the gallery or the camera,
 * that result leads to the crop screen, and the crop result goes back to the wizard, which then
 * shows a round version of the picture. Finishing must save the profile and clear the first-login
 * flag on the server, so the next login goes straight to the dashboard. Skipping must leave that
 * flag set.
 */
package com.belnonix.controller.dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.dashboard.activities.DashboardActivity;
import com.belnonix.controller.dashboard.activities.FirstLaunchWizardActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstLaunchWizardJobsTest extends ServerTestCase {

    @Test
    public void finishSavesTheProfileAndTheRoundAvatarThenOpensTheDashboard() throws IOException {
        String name = registerMember("Female", "Male");
        Intent next = loginThroughScreen(name);
        // A freshly registered member's first login must lead to the wizard rather than to the
        // dashboard.
        assertEquals(FirstLaunchWizardActivity.class.getName(), next.getComponent().getClassName());
        FirstLaunchWizardActivity wizard = start(FirstLaunchWizardActivity.class, next);

        ((TextView) wizard.findViewById(R.id.name_input)).setText("Anna");
        ((TextView) wizard.findViewById(R.id.surname_input)).setText("Berg");
        ((TextView) wizard.findViewById(R.id.street_input)).setText("Main 1");
        ((TextView) wizard.findViewById(R.id.phone_input)).setText("0301234");
        ((TextView) wizard.findViewById(R.id.profile_text_input)).setText("Hello there");
        ((Spinner) wizard.findViewById(R.id.hair_color_drop)).setSelection(1);
        ((Spinner) wizard.findViewById(R.id.eye_color_drop)).setSelection(2);
        ((Spinner) wizard.findViewById(R.id.figure_drop)).setSelection(1);
        ((Spinner) wizard.findViewById(R.id.size_drop)).setSelection(3);
        ((Spinner) wizard.findViewById(R.id.skin_color_drop)).setSelection(1);

        // The gallery: the permission is granted, the member picks an image, the crop screen cuts it.
        application().grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage read access is granted before the tap, and choosing item 1 must then start the
        // pick intent checked below.
        IntentForResult pick = chooseInPicker(wizard, 1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image is a real PNG file in the app's cache, so the crop screen can decode it
        // from a file Uri.
        File picked = new File(wizard.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            writeImage(out);
        }
        // The gallery's answer carries the image as the result's data Uri.
        shadowOf(wizard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndAwaitRoundAvatar(wizard);

        click(wizard, R.id.finish_btn);
        String saved = wizard.getString(R.string.profile_setup_success);
        // The wait also compares the message, so the earlier picker dialog cannot satisfy it.
        waitUntil("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && saved.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        // After OK, the wizard starts the dashboard and finishes itself.
        assertTrue(wizard.isFinishing());

        JsonObject profile = call("GET", "user/profil", null, loginCookie(name));
        JsonObject user = profile.getAsJsonObject("user");
        // firstLogin being false is what makes the final screen login below lead to the dashboard.
        assertFalse(profile.get("firstLogin").getAsBoolean());
        assertEquals("Anna", user.get("firstname").getAsString());
        assertEquals("Berg", user.get("forename").getAsString());
        assertEquals("0301234", user.get("telefonnumber").getAsString());
        // Hair colour position 1, chosen above, must arrive on the server as Blond.
        assertEquals("Blond", user.get("hairColor").getAsString());
        // A non-empty profile picture shows that the cropped avatar was saved with the profile.
        assertFalse(profile.getAsJsonObject("profilpic").get("profil").getAsString().isEmpty());
        assertEquals(DashboardActivity.class.getName(), loginThroughScreen(name).getComponent().getClassName());
    }

    @Test
    public void theCameraPhotoIsCroppedIntoTheRoundAvatar() throws IOException {
        Intent next = loginThroughScreen(registerMember("Male", "Female"));
        FirstLaunchWizardActivity wizard = start(FirstLaunchWizardActivity.class, next);

        application().grantPermissions(Manifest.permission.CAMERA);
        IntentForResult capture = chooseInPicker(wizard, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes the photo where it was told to, and answers without data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = wizard.getContentResolver().openOutputStream(output)) {
            writeImage(out);
        }
        // Null data mirrors a camera that saved to EXTRA_OUTPUT, so the wizard must take the photo
        // from that Uri.
        shadowOf(wizard).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropAndAwaitRoundAvatar(wizard);
    }

    @Test
    public void skipOpensTheDashboardAndSendsNothing() {
        String name = registerMember("Female", "Male");
        FirstLaunchWizardActivity wizard = start(FirstLaunchWizardActivity.class, loginThroughScreen(name));

        click(wizard, R.id.skip_btn);

        assertEquals(DashboardActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        // firstLogin still being true shows that skipping sent no profile to the server.
        assertTrue(call("GET", "user/profil", null, loginCookie(name)).get("firstLogin").getAsBoolean());
    }

    /** Taps the avatar, chooses camera (0) or gallery (1) and returns the system screen it asks for. */
    private static IntentForResult chooseInPicker(FirstLaunchWizardActivity wizard, int item) {
        click(wizard, R.id.avatar_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        // This is the gallery or camera request; the crop request only follows once its result is
        // received.
        return shadowOf(wizard).getNextStartedActivityForResult();
    }

    /** Runs the crop screen the picker opens, hands its answer back and waits for the round avatar. */
    private static void cropAndAwaitRoundAvatar(FirstLaunchWizardActivity wizard) {
        // The wizard starts the crop screen after receiving the image result, so this is a second
        // started-for-result intent.
        IntentForResult crop = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The test relies on creating the crop activity being enough for it to set its result,
        // whose code and intent are passed back unchanged.
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        shadowOf(wizard).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());
        // Clearing the queue keeps later getNextStartedActivity calls, such as the dashboard
        // check, from seeing the picker or crop intents.
        shadowOf(wizard).clearNextStartedActivities();
        ImageView avatar = wizard.findViewById(R.id.avatar_img);
        // The current drawable is captured first, so the wait can tell when the wizard replaces
        // it.
        Drawable placeholder = avatar.getDrawable();
        waitUntil("the round avatar", () -> avatar.getDrawable() != placeholder);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // A transparent top-left corner and an opaque pixel at half width and half height of the
        // shown bitmap show that the picture was cut to a circle.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    private static void writeImage(OutputStream out) {
        // A solid red bitmap, 60 by 40, gives the crop screen a non-square image; PNG is lossless,
        // so the quality value does not change its pixels.
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
}
