/*
 * Completion result that carries an Android Intent alongside the description passed to
 * SimpleCompleteResult; the intent is fixed at construction and only read afterwards.
 */
package com.belnonix.model.results;

import android.content.Intent;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class IntentResult extends SimpleCompleteResult {
    private Intent intent;

    public IntentResult(String description, Intent intent) {
        super(description);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
