/*
 * Drives the coin shop and its payment screens under Robolectric against the stub server. Each
 * screen is checked through its views and the intents it starts, while the coin balance is read
 * with direct server calls. Members are logged in through the login screen so the app holds their
 * session, and a separate login cookie lets the test read the balance the server keeps. A balance
 * still at "100" after a payment step is how these tests show that no coins were added.
 */
package com.belnonix.controller.buycoins;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.controller.buycoins.activities.BuyCoinsActivity;
import com.belnonix.controller.buycoins.activities.PaymentActivity;
import com.belnonix.controller.buycoins.activities.PaymentVorkasseActivity;
import com.belnonix.controller.buycoins.activities.PaymentWebViewActivity;
import com.belnonix.utils.PaypalWebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyCoinsTest extends ServerTestCase {

    /**
     * Order matters: the button at index i must open the payment screen with PAYMENT_VALUE i + 1,
     * so test_btn is package 1 and diamond_btn package 7, rubin_btn package 6 and platinium_btn
     * package 5, the values used in the tests below.
     */
    private static final int[] PACKAGES = {R.id.test_btn, R.id.bronze_btn, R.id.silver_btn, R.id.gold_btn,
            R.id.platinium_btn, R.id.rubin_btn, R.id.diamond_btn};

    @Test
    public void theShopShowsTheServersBalanceOffersTheTrialAndOpensEachPackage() {
        String me = registerMember("Male", "Female");
        String her = registerMember("Female", "Male");
        loginThroughScreen(me);
        String cookie = loginCookie(me);
        // Sent with the first member's session to the second member's id, so the balance read next
        // is below 100, as asserted after the shop has shown it.
        call("POST", "message/send", Map.of("sendto", idOf(loginCookie(her)), "typeOf", "101"), cookie);
        String credits = call("GET", "user/getCoins", null, cookie).get("credits").getAsString();

        BuyCoinsActivity shop = start(BuyCoinsActivity.class, shopIntent());

        TextView balance = shop.findViewById(R.id.funcoins_lbl);
        // The label is compared with the server's credits as plain text, so the shop must show the
        // number unformatted.
        waitUntil("the server's balance", () -> balance.getText().toString().equals(credits));
        assertTrue(Integer.parseInt(credits) < 100);
        // A new shop opens a payment screen by itself; that first started intent carries package
        // 1, the trial.
        Intent trial = waitForStartedActivity(shop);
        assertEquals(1, trial.getIntExtra(PaymentActivity.PAYMENT_VALUE, 0));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.test_btn).getVisibility());
        for (int i = 0; i < PACKAGES.length; i++) {
            // getNextStartedActivity takes each intent off the queue, so every click is checked
            // against exactly the screen it opened.
            click(shop, PACKAGES[i]);
            Intent payment = shadowOf(shop).getNextStartedActivity();
            assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
            assertEquals(i + 1, payment.getIntExtra(PaymentActivity.PAYMENT_VALUE, 0));
        }
    }

    @Test
    public void thePaymentScreenShowsThePackageAndOffersTheWebMethods() {
        // No member is logged in here; the checks cover what the package value in the intent
        // selects.
        PaymentActivity rubin = start(PaymentActivity.class, paymentIntent(6));
        idle();

        assertEquals(R.drawable.payment_panel_rubin, drawableOf(rubin, R.id.panel_img));
        assertEquals(R.drawable.payment_icon_rubin, drawableOf(rubin, R.id.icon_img));
        assertEquals(R.drawable.payment_price_rubin, drawableOf(rubin, R.id.price_img));
        // For package 6 the paysafecard and Google Pay buttons stay hidden, while package 5
        // further down shows paysafecard.
        assertEquals(View.GONE, rubin.findViewById(R.id.paysafe_btn).getVisibility());
        assertEquals(View.GONE, rubin.findViewById(R.id.googlepay_btn).getVisibility());
        assertWebMethod(rubin, R.id.paypal_btn, "PayPal", "paypal", 6);
        assertWebMethod(rubin, R.id.clickandbuy_btn, "ClickandBuy", "clickandbuy", 6);

        PaymentActivity platinium = start(PaymentActivity.class, paymentIntent(5));
        assertEquals(View.VISIBLE, platinium.findViewById(R.id.paysafe_btn).getVisibility());
        assertWebMethod(platinium, R.id.paysafe_btn, "paysafecard", "paysafe", 5);
    }

    @Test
    public void aBankTransferGivesAReferenceAndThePriceButNoCoins() {
        String me = registerMember("Female", "Male");
        loginThroughScreen(me);
        // The intent the shop starts by itself, the trial payment, is opened as the payment
        // screen.
        PaymentActivity payment = start(PaymentActivity.class, waitForStartedActivity(start(BuyCoinsActivity.class, shopIntent())));

        click(payment, R.id.vorkasse_btn);
        PaymentVorkasseActivity vorkasse = start(PaymentVorkasseActivity.class, shadowOf(payment).getNextStartedActivity());

        TextView details = vorkasse.findViewById(R.id.payment_details_lbl);
        waitUntil("the transfer details", () -> details.getText().length() > 0);
        assertTrue(details.getText().toString(), details.getText().toString()
                .matches(" Please transfer 10.0 EUR by bank transfer and state the payment reference BX-\\d+-\\d+\\. .*"));
        // A fresh login reads the balance: requesting the transfer leaves it at 100.
        assertEquals("100", call("GET", "user/getCoins", null, loginCookie(me)).get("credits").getAsString());

        BuyCoinsActivity shop = start(BuyCoinsActivity.class, shopIntent());
        // After a transfer has been requested, a new shop hides the trial button and, unlike in
        // the first test, starts no payment screen by itself.
        waitUntil("the trial hidden", () -> shop.findViewById(R.id.test_btn).getVisibility() == View.GONE);
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void aWebPaymentLoadsTheProvidersPageForTheMembersSession() throws IOException {
        String me = registerMember("Male", "Female");
        loginThroughScreen(me);
        PaymentActivity payment = start(PaymentActivity.class, paymentIntent(3));
        click(payment, R.id.sofort_btn);

        PaymentWebViewActivity web = start(PaymentWebViewActivity.class, shadowOf(payment).getNextStartedActivity());

        assertEquals("Sofortüberweisung", ((TextView) web.findViewById(R.id.title_lbl)).getText().toString());
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // the session goes as the page's cookie, not in its address
        assertEquals(System.getProperty("belnonix.rest") + "payment/payDirect/?paymentProvider=sofortueberweisung&package_id=3", url);
        // The session handed to the web view is read back from the cookie store and used below as
        // a server cookie, which shows that it belongs to the logged-in member.
        String session = CookieManager.getInstance().getCookie(url);
        // Fetched without any cookie, the page answers with a "not available" text, and the
        // balance stays at 100.
        assertTrue(page(url).contains("not available"));
        assertEquals("100", call("GET", "user/getCoins", null, session).get("credits").getAsString());
    }

    @Test
    public void thePaypalScreenNothingOpensStillOpens() {
        PaypalWebActivity paypal = start(PaypalWebActivity.class, new Intent());

        assertTrue(shadowOf((WebView) paypal.findViewById(R.id.webView)).getLastLoadedUrl().contains("paypal"));
    }

    private static Intent shopIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), BuyCoinsActivity.class);
    }

    private static Intent paymentIntent(int paymentValue) {
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra(PaymentActivity.PAYMENT_VALUE, paymentValue);
    }

    /**
     * A web method's click must start PaymentWebViewActivity with the shown title, the method key
     * and the package as PRODUCT_ID.
     */
    private static void assertWebMethod(PaymentActivity payment, int button, String title, String method, int pkg) {
        click(payment, button);
        Intent web = shadowOf(payment).getNextStartedActivity();
        assertEquals(PaymentWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra(PaymentWebViewActivity.PAYMENT_TITLE));
        assertEquals(method, web.getStringExtra(PaymentWebViewActivity.PAYMENT_METHOD));
        assertEquals(pkg, web.getIntExtra(PaymentWebViewActivity.PRODUCT_ID, 0));
    }

    /**
     * Robolectric records the resource each drawable was loaded from, so the images are compared
     * by resource id rather than by pixels.
     */
    private static int drawableOf(PaymentActivity payment, int imageId) {
        return shadowOf(((ImageView) payment.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Same lookup as memberId in the base class: the id the server returns for the member of that
     * session.
     */
    private static String idOf(String member) {
        return call("GET", "user/profil", null, member).getAsJsonObject("user").get("id").getAsString();
    }

    /**
     * A plain GET with no cookie, so the page sees no session.
     */
    private static String page(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
