/*
 * Completion result carrying one Uri, fixed at construction, alongside the description passed to
 * SimpleCompleteResult.
 */
package com.belnonix.model.results;

import android.net.Uri;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class UriResult extends SimpleCompleteResult {
    private Uri uri;

    public UriResult(String description, Uri uri) {
        super(description);
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
