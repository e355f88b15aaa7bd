/*
 * Checks the app's picture handling against a test server: a picture loaded through
 * LoadPictureFromUrlCommand must be served again after the server copy is deleted, rotating or
 * cropping without changing size must leave the caller's bitmap unrecycled, and ContactManager's
 * bitmap cache must drop its oldest entries once it is full. Asynchronous results are gathered
 * into lists by listeners, and waitUntil polls until they arrive. The load and listener helpers
 * build those listeners, and context() supplies Robolectric's application to every call.
 */
package com.belnonix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.commands.LoadPictureFromUrlCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.model.results.BitmapResult;
import com.belnonix.utils.design.BitmapRotator;
import com.belnonix.utils.design.CroppedImageAsyncGenerator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The picture loading, cropping, rotating and caching that the photo and contact screens rest on. */
public class PicturesTest extends ServerTestCase {

    /**
     * Registers and logs in a member, uploads one picture, asks the server for the medium-size
     * picture list and loads the first filename through the app's loader.
     */
    @Test
    public void aLoadedPictureIsServedFromTheCacheOnTheNextLoad() {
        String cookie = loginCookie(registerMember("Female", "Male"));
        String picture = upload(cookie, 0x00FF00);
        String path = call("POST", "photo", form("size", "medium"), cookie).getAsJsonArray("pictures")
                .get(0).getAsJsonObject().get("filename").getAsString();
        assertEquals("first load", "PictureLoadComplete", load(path));

        // Deletes the uploaded picture on the server, so the second load can only succeed from a
        // copy kept on the first load.
        call("POST", "photo/delete", form("pic_id", picture), cookie);

        assertEquals("PictureLoadComplete", load(path));
    }

    @Test
    public void aRotationOrCropThatKeepsTheSizeLeavesTheCallersBitmapUsable() {
        Bitmap rotated = BitmapFactory.decodeResource(context().getResources(), R.drawable.dashboard_avatar);
        List<SimpleCompleteResult> results = new ArrayList<>();
        // Both runs share one results list, so the crop below waits for a second entry rather than
        // a first.
        new BitmapRotator(context(), listener(results), 0).execute(rotated);
        waitUntil("the rotation", () -> !results.isEmpty());
        assertFalse(((BitmapResult) results.get(0)).getBitmap().isRecycled());

        Bitmap cropped = BitmapFactory.decodeResource(context().getResources(), R.drawable.dashboard_avatar);
        // The image is cut with its own drawable as the mask, so the size is unchanged, and the
        // input bitmap must still be usable afterwards.
        new CroppedImageAsyncGenerator(context(), listener(results), R.drawable.dashboard_avatar).execute(cropped);
        waitUntil("the crop", () -> results.size() == 2);
        assertFalse(cropped.isRecycled());
    }

    @Test
    public void theBitmapCacheKeepsToItsMemoryShare() {
        // The manager comes from the injector rather than being constructed here, so the cache it
        // holds is the one the app's code reaches.
        ContactManager contacts = RoboGuice.getInjector(context()).getInstance(ContactManager.class);
        for (int i = 0; i < 3; i++) {
            // Each 600 x 600 ARGB_8888 bitmap takes 600 * 600 * 4 = 1,440,000 bytes. The test
            // expects three of them to overflow the cache, so the first one is evicted and the
            // last one is kept.
            contacts.setBitmap(context(), "picture" + i, Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        }

        assertNull(contacts.getBitmap("picture0"));
        assertNotNull(contacts.getBitmap("picture2"));
    }

    /** Loads the picture as the screens do, and returns the code the command reported. */
    private static String load(String path) {
        // The command is created with new, so its dependencies are injected by hand before it
        // runs.
        LoadPictureFromUrlCommand command = new LoadPictureFromUrlCommand();
        RoboGuice.injectMembers(context(), command);
        ImageLoadInput input = new ImageLoadInput();
        input.setUrl(ApiUrls.SERVER_WEB + path);
        input.setKeyMod("ProfileOverview");
        input.setMaskId(R.drawable.dashboard_avatar);
        List<SimpleCompleteResult> results = new ArrayList<>();
        // A one-element array lets the anonymous listener store the error code from inside its
        // method.
        String[] error = new String[1];
        command.execute(context(), new OnSimpleCompleteListener() {
            @Override
            public void onComplete(SimpleCompleteResult result) {
                results.add(result);
            }

            @Override
            public void onError(String errorCode, Exception exception) {
                error[0] = errorCode;
            }
        }, input);
        waitUntil("the picture", () -> !results.isEmpty() || error[0] != null);
        // Returns the first result's code if one arrived, and otherwise the reported error code.
        return results.isEmpty() ? error[0] : results.get(0).getResultCode();
    }

    private static OnSimpleCompleteListener listener(List<SimpleCompleteResult> results) {
        return new OnSimpleCompleteListener() {
            @Override
            public void onComplete(SimpleCompleteResult result) {
                results.add(result);
            }

            @Override
            public void onError(String errorCode, Exception exception) {
                // An error is thrown as an AssertionError instead of being recorded, so waitUntil
                // never sees an error entry.
                throw new AssertionError(errorCode, exception);
            }
        };
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
