/*
 * Hides the soft keyboard for the window that holds the given EditText.
 */
package com.belnonix.utils.design;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    public void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With flag 0 the keyboard hides whether it was opened implicitly or explicitly; the
        // EditText must be attached, or there is no window token.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
