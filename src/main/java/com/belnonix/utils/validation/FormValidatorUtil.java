package com.belnonix.utils.validation;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.setup.adapters.ValidatorAdapter;

import roboguice.inject.InjectResource;

/**
 * Checks one form field at a time. Each check marks the field with an error text when it fails,
 * clears the mark when it passes, and returns whether it passed.
 */
public class FormValidatorUtil {

    @InjectResource(R.string.field_required_error)
    protected String fieldRequiredError;

    @InjectResource(R.string.fields_do_not_match_error)
    protected String fieldsDoNotMatchError;

    /**
     * Text made only of whitespace counts as empty.
     */
    public boolean isTextViewNotEmpty(TextView view) {
        boolean isValid = view.getText().toString().trim().length() > 0;
        view.setError(isValid ? null : fieldRequiredError);
        return isValid;
    }

    /**
     * Position 0 of every drop-down is the prompt, so a valid choice has a position above 0. The
     * error is shown on the label of the selected item when a ValidatorAdapter draws it.
     */
    public boolean isDropItemSelected(Spinner spinner) {
        boolean isValid = spinner.getSelectedItemPosition() > 0;
        View selected = spinner.getSelectedView();
        SpinnerAdapter adapter = spinner.getAdapter();
        if (selected != null && adapter instanceof ValidatorAdapter) {
            ((ValidatorAdapter) adapter).setError(selected, isValid ? null : fieldRequiredError);
        }
        return isValid;
    }

    /**
     * The texts must be equal; the error goes on the second (confirming) field.
     */
    public boolean doesTextViewMatch(TextView first, TextView second) {
        boolean isValid = first.getText().toString().equals(second.getText().toString());
        second.setError(isValid ? null : fieldsDoNotMatchError);
        return isValid;
    }

    public boolean isInputChecked(CompoundButton button) {
        boolean isValid = button.isChecked();
        button.setError(isValid ? null : fieldRequiredError);
        return isValid;
    }
}
