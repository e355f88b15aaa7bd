/*
 * Checks the own profile's photo list and the full-screen photo pager. Covered are adding a photo
 * through camera and crop, refreshing, long-press actions, paging with pinch zoom, and the pager's
 * own menu. Photos are uploaded on the server before logging in through the screens. The list
 * shows them in rows of up to three slots, read through `row`. Camera, crop and pager screens are
 * started by hand from the intents the profile requested, and their results are fed back with
 * `receiveResult`. Touch gestures are built from raw `MotionEvent`s in `pinch`, `twoFingers` and
 * `swipe`, each followed by `idle()` so posted work settles before the next assertion.
 */
package com.belnonix.controller.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.camera.CropImage;
import com.belnonix.R;
import com.belnonix.controller.profile.activities.PhotoOverviewActivity;
import com.belnonix.controller.profile.activities.ProfileActivity;
import com.belnonix.core.managers.UserManager;
import com.belnonix.view.CustomViewPager;
import com.belnonix.view.TouchImageView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PhotosTest extends ProfileTestCase {

    @Test
    public void aPhotoTakenWithTheCameraIsCroppedUploadedAndShownThreeToARow() throws IOException {
        String name = registerMember("Female", "Male");
        String cookie = loginCookie(name);
        // With four photos, the first row's third slot is gone. After the fifth photo, the second
        // row must hold three.
        for (int i = 0; i < 4; i++) upload(cookie, 0x00FF00);
        loginThroughScreen(name);
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        click(profile, R.id.photos_btn);
        ListView list = profile.findViewById(R.id.photo_list);
        View first = row(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.photo_2_img).getVisibility());
        // The camera permission is granted so the first item of the add dialog launches the
        // capture intent directly.
        application().grantPermissions(Manifest.permission.CAMERA);

        first.findViewById(R.id.add_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a JPEG into the URI the capture intent asked for, as a camera would,
        // before reporting `RESULT_OK`.
        try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(0x0000FF));
        }
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A successful capture makes the profile start the crop screen. That screen is built from
        // the same intent, and its result code and data are handed back, which triggers the
        // upload.
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        waitUntil("the uploaded photo", () -> ((List<?>) list.getAdapter().getItem(1)).size() == 3);
        View second = row(list, 1);
        for (int id : new int[] {R.id.photo_0_img, R.id.photo_1_img, R.id.photo_2_img}) {
            assertEquals(View.VISIBLE, second.findViewById(id).getVisibility());
        }
        // The server must then hold the four earlier photos plus the cropped one, 5 in all.
        assertEquals(5, call("POST", "photo", Map.of("size", "medium"), cookie).getAsJsonArray("pictures").size());
    }

    @Test
    public void aFailedReloadOfThePhotosStopsTheSpinner() {
        loginThroughScreen(registerMember("Female", "Male"));
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        click(profile, R.id.photos_btn);
        // the session ends on the server, so the reload is refused
        call("POST", "logout", null, RoboGuice.getInjector(profile).getInstance(UserManager.class).getAuthenticationCookie());

        pullToRefresh(profile, R.id.photo_panel);

        SwipeRefreshLayout photos = profile.findViewById(R.id.photo_panel);
        // Even a failed reload must stop the refresh spinner.
        waitUntil("the stopped spinner", () -> !photos.isRefreshing());
    }

    @Test
    public void aLongPressSetsThePhotoAsProfilePictureOrDeletesItAfterConfirming() {
        String name = registerMember("Male", "Female");
        String cookie = loginCookie(name);
        giveProfilePicture(cookie);
        String blue = upload(cookie, 0x0000FF);
        loginThroughScreen(name);
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        ImageView avatar = profile.findViewById(R.id.avatar_img);
        waitUntil("the avatar", () -> shown(avatar) != null);
        // The current avatar bitmap is kept so the wait below can tell when a different one is
        // shown.
        Bitmap before = shown(avatar);
        click(profile, R.id.photos_btn);
        ListView list = profile.findViewById(R.id.photo_list);

        // Slot 1 of row 0 holds the uploaded blue photo. Item 0 of its long-press menu makes it
        // the profile picture.
        row(list, 0).findViewById(R.id.photo_1_img).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil("the new avatar", () -> shown(avatar) != before && shown(avatar) != null);
        // The server then points the medium profile picture at that photo's id with the "_m"
        // suffix.
        assertEquals("/pictures/" + blue + "_m.jpg",
                call("GET", "user/profil", null, cookie).getAsJsonObject("profilpic").get("profil").getAsString());

        row(list, 0).findViewById(R.id.photo_0_img).performLongClick();
        // Item 1 of the long-press menu deletes, but only after the alert's positive button is
        // confirmed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the deleted photo", () -> ((List<?>) list.getAdapter().getItem(0)).size() == 1);
        // Deleting one of the two photos leaves one, both in the first row and on the server.
        assertEquals(1, call("POST", "photo", Map.of("size", "medium"), cookie).getAsJsonArray("pictures").size());
    }

    @Test
    public void aTappedPhotoOpensFullScreenAndPagesUnlessZoomed() {
        String name = registerMember("Female", "Male");
        String cookie = loginCookie(name);
        // Each upload gets a different colour: 0, then 0x00FF00, then twice that.
        for (int i = 0; i < 3; i++) upload(cookie, 0x00FF00 * i);
        loginThroughScreen(name);
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        click(profile, R.id.photos_btn);

        row(profile.findViewById(R.id.photo_list), 0).findViewById(R.id.photo_1_img).performClick();
        PhotoOverviewActivity overview = start(PhotoOverviewActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent);
        CustomViewPager pager = overview.findViewById(R.id.pager_image);
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping slot 1 opens the pager at the second of the three photos.
        assertEquals(1, pager.getCurrentItem());
        TouchImageView image = page(pager, 1);
        // Zooming needs the full-size photo to be displayed first.
        waitUntil("the hd photo", () -> shown(image) != null);

        // Spreading the fingers from 180 to 310 zooms in, so the following swipe must not change
        // the page.
        pinch(image, 180, 310);
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        // Pinching back from 310 to 180 undoes the zoom, so the same swipe now moves to item 2.
        pinch(image, 310, 180);
        swipe(pager);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void thePagerMenuSetsTheProfilePictureAndDeletesThePhoto() {
        String name = registerMember("Male", "Female");
        String cookie = loginCookie(name);
        upload(cookie, 0xFF0000);
        String green = upload(cookie, 0x00FF00);
        loginThroughScreen(name);
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        click(profile, R.id.photos_btn);
        ListView list = profile.findViewById(R.id.photo_list);
        row(list, 0).findViewById(R.id.photo_1_img).performClick();
        Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
        PhotoOverviewActivity overview = start(PhotoOverviewActivity.class, open);

        click(overview, R.id.right_menu_btn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 of the pager menu sets the profile picture. The pager reports this with
        // `PROFILE_RESPONSE` and stays open.
        waitUntil("the new profile picture", () -> shadowOf(overview).getResultCode() == PhotoOverviewActivity.PROFILE_RESPONSE);
        assertFalse(overview.isFinishing());
        // The server's full-size profile picture then points at the green photo's id with the
        // "_hd" suffix.
        assertEquals("/pictures/" + green + "_hd.jpg",
                call("GET", "user/profil", null, cookie).getAsJsonObject("profilpic").get("hd").getAsString());

        click(overview, R.id.right_menu_btn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting from the pager closes it. Its result, handed back to the profile, leaves one
        // photo in the list and on the server.
        waitUntil("the deleted photo", overview::isFinishing);
        shadowOf(profile).receiveResult(open, shadowOf(overview).getResultCode(), null);
        assertEquals(1, ((List<?>) list.getAdapter().getItem(0)).size());
        assertEquals(1, call("POST", "photo", Map.of("size", "hd"), cookie).getAsJsonArray("pictures").size());
    }

    private static TouchImageView page(CustomViewPager pager, int position) {
        // The pager adapter creates or returns the fragment for the position. The displayed image
        // view sits in that fragment's view.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return fragment.getView().findViewById(R.id.imgDisplay);
    }

    /** Two fingers on the picture, moved from the one distance apart to the other. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        // Both fingers sit on a horizontal line through the view's centre, symmetric about it.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // The first finger goes down alone at its left position, as a real pinch starts.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x - fromSpan / 2, y, 0));
        for (int i = 0; i <= 10; i++) {
            // The distance is interpolated over ten steps. For 180 to 310, step 5 gives 180 + 130
            // × 5 / 10 = 245.
            float span = fromSpan + (toSpan - fromSpan) * i / 10;
            // At step 0 the second finger goes down. Pointer index 1 is shifted into the action so
            // the view knows which pointer was added.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(twoFingers(start, start + 20 * i, action, x, y, span));
        }
        // The second finger lifts 220 ms after the start, then the first finger lifts at its final
        // left position 20 ms later.
        view.dispatchTouchEvent(twoFingers(start, start + 220,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, toSpan));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 240, MotionEvent.ACTION_UP, x - toSpan / 2, y, 0));
        idle();
    }

    private static MotionEvent twoFingers(long down, long time, int action, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits half the span left of centre and pointer 1 half the span right. A
            // span of 180 puts them 90 pixels either side.
            coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event carries both pointers with zero meta and button state, precision 1, and zero
        // device, edge flags, source and flags.
        return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger across the pager, from right to left. */
    private static void swipe(View pager) {
        // The finger moves from 90% to 10% of the width at mid-height. For a width of 1000 that is
        // from 900 to 100, in steps of 80.
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
        long start = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 20 ms apart, then the lift at 220 ms, make a quick right-to-left fling.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    private static View row(ListView list, int position) {
        // Passing no recycled view builds a fresh row from the adapter's current data. That is why
        // tests call `row` again after changes instead of reusing an earlier row.
        return list.getAdapter().getView(position, null, list);
    }
}
