// Stand-in for Google Play services (com.google.android.gms), written from the app's calls.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Push registration without Google's servers: register hands out a new random registration id
 * each time. No push message ever arrives through it (the app's receiver can be sent broadcasts
 * directly).
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }

    private GoogleCloudMessaging() {
    }

    public String register(String... senderIds) throws IOException {
        return "stand-in-" + UUID.randomUUID();
    }
}
