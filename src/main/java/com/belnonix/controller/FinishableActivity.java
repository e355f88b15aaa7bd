package com.belnonix.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import roboguice.activity.RoboActivity;

/**
 * A screen that closes itself on logout: LogoutCommand sets the static flag and sends the
 * "FinishBroadcast". Screens alive at that moment finish on the broadcast, and a screen that comes
 * back to the front while the flag is set finishes in onResume. LoginActivity clears the flag.
 */
public class FinishableActivity extends RoboActivity {

    public static final String FINISH_BROADCAST = "FinishBroadcast";

    private static boolean shouldBeFinished = false;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void setShouldBeFinished(boolean shouldBeFinished) {
        FinishableActivity.shouldBeFinished = shouldBeFinished;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerNotExportedReceiver(finishReceiver, new IntentFilter(FINISH_BROADCAST));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldBeFinished)
            finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /**
     * Registers on this activity for broadcasts of this app only. From API 33 a receiver
     * registered at run time must say whether other apps may reach it; a not-exported receiver
     * still gets the app's own sendBroadcast calls.
     */
    void registerNotExportedReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
