// Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), written from the app's calls.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's background service. The stand-in does nothing: starting and stopping it is harmless.
 */
public class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
