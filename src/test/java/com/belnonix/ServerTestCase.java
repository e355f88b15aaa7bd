package com.belnonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnonix.controller.setup.activities.LoginActivity;
import com.belnonix.stub.server.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server of stubs/server, started once per
 * test JVM on a free port of this machine; ApiUrls reads its address from the settings set here.
 * Members are made through the server's registration call; each test makes its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected static final String PASSWORD = "secret12";
    private static final AtomicInteger MEMBERS = new AtomicInteger();
    private static final String BASE;

    static {
        if (System.getProperty("belnonix.web") == null) {
            int port = StubServer.start(0);
            System.setProperty("belnonix.rest", "http://127.0.0.1:" + port + "/");
            System.setProperty("belnonix.web", "http://127.0.0.1:" + port);
        }
        BASE = System.getProperty("belnonix.web");
    }

    /**
     * FileProvider keeps the paths of the first app it served in a static cache, while each test
     * gets its own data directory: forget them, so FileProvider (camera and crop files) serves this
     * test's one.
     */
    @Before
    public void forgetFileProviderPaths() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Registers a member with the server's registration call and returns the member's name. */
    protected static String registerMember(String gender, String wishGender) {
        String name = "member" + MEMBERS.incrementAndGet() + "x" + (System.nanoTime() % 100000);
        JsonObject captcha = call("GET", "user/register", null, null);
        String session = captcha.get("session_id").getAsString();
        Map<String, String> form = new LinkedHashMap<>();
        form.put("name", name);
        form.put("gender", gender);
        form.put("wishGender", wishGender);
        form.put("plz", "10115");
        form.put("countryCode", "DE");
        form.put("day", "05");
        form.put("month", "08");
        form.put("year", "1990");
        form.put("email", name + "@mail.example");
        form.put("password", PASSWORD);
        form.put("password2", PASSWORD);
        form.put("agb", "yes");
        form.put("captchaResult", StubServer.captchaText(session));
        form.put("session_id", session);
        JsonObject reply = call("POST", "user/register", form, "PHPSESSID=" + session);
        if (!reply.get("result").getAsBoolean()) {
            fail("registration failed: " + reply);
        }
        return name;
    }

    /** A session of the member, for server calls a test makes as another member. */
    protected static String loginCookie(String name) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("name", name);
        form.put("password", PASSWORD);
        String[] cookie = new String[1];
        call("POST", "login", form, null, cookie);
        return cookie[0];
    }

    /** The id the server gives the member of that session. */
    protected static String memberId(String cookie) {
        return call("GET", "user/profil", null, cookie).getAsJsonObject("user").get("id").getAsString();
    }

    /** The member has filled in the first-login wizard, so a login opens the dashboard. */
    protected static String memberWithDashboard(String name) {
        String cookie = loginCookie(name);
        call("POST", "user/wizardEdit", Map.of("profiltext", "Hello"), cookie);
        return cookie;
    }

    /** A form of key and value pairs, in their order. */
    protected static Map<String, String> form(String... pairs) {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    /** A small JPEG of one colour, as a camera or the gallery would hand it over. */
    protected static byte[] jpeg(int rgb) {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /** Uploads a photo as the member (server call) and returns its pic_id. */
    protected static String upload(String cookie, int rgb) {
        String picture = Base64.getEncoder().encodeToString(jpeg(rgb));
        return call("POST", "photo/upload", Map.of("picture", picture), cookie).get("pic_id").getAsString();
    }

    /** The member uploads a red photo and makes it the profile picture (server calls). */
    protected static void giveProfilePicture(String cookie) {
        call("POST", "photo/setProfilPic", Map.of("pic_id", upload(cookie, 0xFF0000)), cookie);
    }

    /** A server call as a member would make it through the app, answered as JSON. */
    protected static JsonObject call(String method, String path, Map<String, String> form, String cookie) {
        return call(method, path, form, cookie, null);
    }

    private static JsonObject call(String method, String path, Map<String, String> form, String cookie,
            String[] setCookie) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                if (setCookie != null) {
                    setCookie[0] = connection.getHeaderField("Set-Cookie").split(";")[0];
                }
                return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs the member in on the login screen, as a member would, and returns the screen the login
     * opens (the dashboard, or the wizard on a first login).
     */
    protected static Intent loginThroughScreen(String name) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_input)).setText(name);
        ((TextView) login.findViewById(R.id.pass_input)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        return waitForStartedActivity(login);
    }

    /** Starts the screen with the intent that opens it, through its whole start-up. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }

    /** Waits until the activity started another screen, and returns that intent. */
    protected static Intent waitForStartedActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("a started screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Clicks a view as the member would, after which the app's replies are awaited. */
    protected static void click(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        view.performClick();
        idle();
    }

    /** Runs what is due on the main thread, with the clock moved on a little. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Runs the main thread until the condition holds: the app's server calls and picture loads
     * answer from background threads and report on the main thread.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * What a SwipeRefreshLayout does when the member pulls it down far enough: it calls the
     * refresh listener the screen gave it.
     */
    protected static void pullToRefresh(Activity activity, int layoutId) {
        View layout = activity.findViewById(layoutId);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                org.robolectric.util.ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        idle();
    }

    protected static ShadowApplication application() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
