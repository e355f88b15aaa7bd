/*
 * Obtains a Google Cloud Messaging registration ID and reports it to a listener. It reuses the
 * copy saved in default shared preferences when that copy was saved under the current app
 * versionCode. execute checks Play Services, then either answers at once from the saved ID or
 * starts registerInBackground, whose result is saved and reported on the main thread. The listener
 * and context fields are set by execute and read later by the background task, so execute must run
 * before any registration can complete.
 */
package com.belnonix.utils.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.StringResult;

public class GCMRegistrator {

    public static final String REGISTRATION_ERROR = "RegitrationError";
    public static final String REGISTRATION_COMPLETE = "RegitrationComplete";
    public static final String TAG = "AlertView";

    /**
     * Passed to register as the sender identity.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Stored next to the ID. If it differs from the running versionCode, the saved ID is treated
     * as absent.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private GoogleCloudMessaging gcm;
    private Context context;

    private OnSimpleCompleteListener handlers;
    /**
     * Written by the background task and read in its onPostExecute to choose between onError and
     * onComplete.
     */
    private Exception exception;

    public void execute(Context context, OnSimpleCompleteListener handlers){
        this.handlers = handlers;
        this.context = context;


        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            String regID = getRegistrationId(context);


            // getRegistrationId returns an empty string, never null, for a missing or outdated ID,
            // so the empty check is what starts registration.
            if ((regID == null || regID.isEmpty())) {
                registerInBackground();
            } else {
                // On this cached path the listener is called synchronously, before execute
                // returns.
                Log.i(TAG, "RegId: " + regID);
                handlers.onComplete(new StringResult(REGISTRATION_COMPLETE, regID));
            }
        } else {
            handlers.onError(REGISTRATION_ERROR, new Exception("Google Play services are not available"));
        }
    }

    private void registerInBackground(){
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                // Cleared first so that a failure from an earlier run on this instance does not
                // hide a later success.
                exception = null;
                String regID = null;

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks on the network, so it runs in doInBackground. Only
                    // IOException is caught here.
                    regID = gcm.register(SENDER_ID);
                    Log.i(TAG, "RegId in background: " + regID);

                } catch (IOException ex) {
                    Log.e(TAG, "Error: " + ex.toString());
                    exception = ex;
                }
                return regID;
            }

            @Override
            protected void onPostExecute(String regId) {

                if(exception != null){
                    handlers.onError(REGISTRATION_ERROR, exception);
                } else {
                    // The ID is saved only on success, together with the current versionCode,
                    // before the listener sees it.
                    storeRegistrationId(context, regId);
                    handlers.onComplete(new StringResult(REGISTRATION_COMPLETE, regId));
                }
            }
        }.execute(null, null, null);
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(TAG, "This device is not supported.");
            return false;
        }
        return true;
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // With Integer.MIN_VALUE as the default, a missing stored version counts as a mismatch
        // against any real versionCode.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Saving an empty ID makes the next execute register again.
     */
    public void resetID( Context context) {
        storeRegistrationId(context, "");
    }

    private void storeRegistrationId(Context context, String regId) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();


        editor.putString(PROPERTY_REG_ID, regId);

        editor.putInt(PROPERTY_APP_VERSION, appVersion);

        // commit writes synchronously and returns only after the preferences are saved.
        editor.commit();
    }

    /**
     * Reads this package's own versionCode. Failing to find its own package is rethrown as an
     * unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
