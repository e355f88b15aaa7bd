// The stand-in REST server for the Belnonix app, written from what the app sends and reads.
// This file: the small HTML pages the app opens in web views (WebsiteUrls, payment/payDirect).
package com.belnonix.stub.server;

import java.util.Map;

final class Pages {

    private static final Map<String, String[]> PAGES = Map.of(
            "faq", new String[] {"FAQ", "Questions and answers about the dating site."},
            "agbs", new String[] {"Terms and conditions", "The terms of use of the dating site."},
            "aboutus", new String[] {"About us", "Who runs the dating site."},
            "widerruf", new String[] {"Right of withdrawal", "How to withdraw from a purchase."},
            "impressum", new String[] {"Imprint", "The legal notice of the dating site."},
            "datenschutz", new String[] {"Privacy policy", "How the dating site handles personal data."});

    private Pages() {
    }

    /** The page for /home/name, or null. */
    static String page(String name) {
        String[] p = PAGES.get(name);
        return p == null ? null : html(p[0], p[1] + " This is a placeholder page of the local test server.");
    }

    /** payment/payDirect: no payment provider is reachable from this server. */
    static String payDirect(String provider, String pkg) {
        return html("Payment", "Paying with " + (provider == null ? "this provider" : provider)
                + (pkg == null ? "" : " for package " + pkg)
                + " is not available on this test server. No coins have been credited.");
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
