// Stand-in for Google Play services (com.google.android.gms), written from the app's calls.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Would show the payment sheet for a task and hand its outcome to the activity. There is no sheet
 * here: the activity's onActivityResult gets RESULT_CANCELED (no data) for the request code,
 * posted to the main Looper.
 */
public final class AutoResolveHelper {

    private static final String TAG = "AutoResolveHelper";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<?> task, final Activity activity, final int requestCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverResult(activity, requestCode, Activity.RESULT_CANCELED, null);
            }
        });
    }

    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            if (cause instanceof Error)
                throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            Log.e(TAG, "Cannot deliver the result to " + activity, e);
        }
    }
}
