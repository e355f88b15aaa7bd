// Stand-in for Google Play services (com.google.android.gms), written from the app's calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
