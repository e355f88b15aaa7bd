// Stand-in for Google Play services (com.google.android.gms), written from the app's calls.
package com.google.android.gms.tasks;

/**
 * Makes complete tasks.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<TResult>(null, exception);
    }
}
