/*
 * Collects the first registration step: name, own and sought gender, zip code, homeland and
 * birthday, and validates each field as it changes. onCreate builds a new RegisterRequest and
 * hands it to UserManager, so the second step works on the same object. Pressing next validates
 * every field and copies the inputs into that shared request. It then serializes the request to
 * JSON with Gson and starts RegistrationSecondActivity for a result. The birthday Calendar is
 * shared state for the picker, the label and the age check, and when the second step returns its
 * success code this activity finishes too.
 */
package com.belnonix.controller.setup.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.setup.adapters.ValidatorAdapter;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.communication.RegisterRequest;
import com.belnonix.utils.DateUtil;
import com.belnonix.utils.design.KeyboardUtil;
import com.belnonix.utils.parser.ApiParser;
import com.belnonix.utils.validation.FormValidatorUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Activity for obtaining from user personal information
 */
public class RegistrationFirstActivity extends RoboFragmentActivity
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * One day in milliseconds, 86,400,000, which still fits in an int; it is the minimum gap
     * isOldEnough requires between now and the birthday.
     */
    private static final int DAY_IN_MILLIS = 24 * 3600 * 1000;
    /**
     * Years subtracted from today to get the latest date the birthday picker allows.
     */
    private static final int ADULT_YEARS = 18;
    /**
     * Years subtracted from today for the default birthday shown before the user picks one.
     */
    private static final int MATURE_YEARS = 19;
    /**
     * Request code for the second step, matched in onActivityResult.
     */
    private static final int SECOND_REQUEST = 2002;

    @Inject
    protected UserManager userManager;

    @Inject
    protected FormValidatorUtil formValidatorUtil;

    @InjectResource(R.array.gender)
    protected String[] genderTypes;

    /**
     * Ids sent in the request, matched by position to the spinner items; the same array serves
     * both own and sought gender.
     */
    @InjectResource(R.array.gender_ids)
    protected String[] genderIds;

    @InjectResource(R.array.gender_searched)
    protected String[] genderSearchTypes;

    @InjectResource(R.array.lands)
    protected String[] lands;

    /**
     * Country codes matched by position to the lands shown in the homeland spinner.
     */
    @InjectResource(R.array.lands_ids)
    protected String[] landsIds;

    @InjectResource(R.string.field_required_error)
    protected String fieldRequiredError;

    @Inject
    protected KeyboardUtil keyboardUtil;

    @Inject
    protected ApiParser parser;

    @Inject
    protected DateUtil dateUtil;

    @InjectView(R.id.next_btn)
    protected View btnNext;

    @InjectView(R.id.birthday_btn)
    protected View btnBirthday;

    @InjectView(R.id.i_am_drop)
    protected Spinner dropIAm;

    @InjectView(R.id.i_am_looking_for_drop)
    protected Spinner dropIAmLookingFor;

    @InjectView(R.id.homeland_drop)
    protected Spinner dropHomeland;

    @InjectView(R.id.birthday_lbl)
    protected TextView lblBirthday;

    @InjectView(R.id.name_input)
    protected EditText inputName;

    @InjectView(R.id.zip_code_input)
    protected EditText inputZipCode;

    @InjectView(R.id.invite_text)
    protected View lblInviteText;

    /**
     * Created in setupBirthday, then read by the picker, the label, the age check and
     * gatherRegisterData.
     */
    private Calendar birthday;

    /**
     * Also held by UserManager, so the fields written here are what the second step reads and
     * completes.
     */
    private RegisterRequest request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_first);
        setup();
    }

    /**
     * General setup
     */
    private void setup() {
        // The birthday calendar must exist before setBirthdayLabel formats it, so setupBirthday
        // runs earlier.
        setupRegisterRequest();
        setupBirthday();
        setupTextWatcher();
        setupSpinners();
        setBirthdayLabel();
        setupButtons();
    }

    private void setupRegisterRequest() {
        // A new, empty request is built each time the activity is created.
        request = new RegisterRequest();
        userManager.setRegisterRequest(request);
    }

    /**
     * Sets spinners with proper adapters
     */
    private void setupSpinners() {
        // The keyboard is hidden from the text input nearest each spinner: the name input for both
        // gender spinners, the zip code for homeland.
        setupValidatorSpinner(dropIAm, genderTypes, inputName);
        setupValidatorSpinner(dropIAmLookingFor, genderSearchTypes, inputName);
        setupValidatorSpinner(dropHomeland, lands, inputZipCode);
    }

    /**
     * Adds Adapter and onTouchListener to spinner to hide keyboard and checks if has valid selection
     *
     * @param spinner spinner
     * @param data    data
     * @param input   input to hide keyboard
     */
    private void setupValidatorSpinner(final Spinner spinner, final String[] data, final EditText input) {
        spinner.setAdapter(new ValidatorAdapter(this, data));
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardUtil.hideKeyboard(RegistrationFirstActivity.this, input);
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown.
                return false;
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // A spinner reports its initial selection once during layout; this flag swallows that
            // first callback so no error appears before the user has chosen anything.
            private boolean firstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (firstTime) {
                    firstTime = false;
                    return;
                }
                keyboardUtil.hideKeyboard(RegistrationFirstActivity.this, input);
                formValidatorUtil.isDropItemSelected(spinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sets birthday calendar with default date
     */
    private void setupBirthday() {
        Date date = new Date();
        birthday = Calendar.getInstance();
        birthday.setTime(date);
        // The default birthday is exactly 19 years before now, which already passes isOldEnough
        // and lies inside the picker's 18-year limit.
        birthday.add(Calendar.YEAR, -MATURE_YEARS);
    }

    /**
     * Assigns onClick method
     */
    private void setupButtons() {
        btnNext.setOnClickListener(this);
        btnBirthday.setOnClickListener(this);
        lblInviteText.setOnClickListener(this);
    }

    /**
     * Inits watcher to check validation on text change
     */
    private void setupTextWatcher() {
        inputName.addTextChangedListener(new TextValidator(inputName));
        inputZipCode.addTextChangedListener(new TextValidator(inputZipCode));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                onNextClick();
                break;
            case R.id.birthday_btn:
                onBirthdayClick();
                break;
            case R.id.invite_text:
                // Tapping the invite text only dismisses the keyboard.
                keyboardUtil.hideKeyboard(this, inputZipCode);
                break;
            default:
                break;
        }
    }

    /**
     * Shows Date Picker
     */
    private void onBirthdayClick() {
        keyboardUtil.hideKeyboard(this, inputZipCode);

        // The picker opens at the current birthday; Calendar and the dialog both count months from
        // zero, so no conversion is needed.
        DatePickerDialog picker = new DatePickerDialog(this, this, birthday.get(Calendar.YEAR),
                birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        Date date = new Date();
        Calendar adultAge = Calendar.getInstance();
        adultAge.setTime(date);
        adultAge.add(Calendar.YEAR, -ADULT_YEARS);
        // The max date is today minus 18 years: if today is day D of year Y, the latest selectable
        // date is day D of year Y-18.
        picker.getDatePicker().setMaxDate(adultAge.getTimeInMillis());
        picker.show();
    }

    /**
     * Starts second activity
     */
    private void onNextClick() {
        keyboardUtil.hideKeyboard(this, inputZipCode);
        // Returns before the request is touched if any check fails; isOldEnough marks the birthday
        // label itself.
        if (!validateFields())
            return;
        String data = gatherRegisterData();
        // Null only when Gson serialization threw, in which case the user stays on this screen.
        if (data == null)
            return;

        Intent intent = new Intent(this, RegistrationSecondActivity.class);
        intent.putExtra(RegistrationSecondActivity.FIRST_PART_DATA, data);
        // The second step replies with SUCCESS_RESULT once registration has finished, which
        // onActivityResult handles.
        startActivityForResult(intent, SECOND_REQUEST);
    }

    /**
     * Validates view form
     *
     * @return true if all data are valid
     */
    private boolean validateFields() {
        // Uses &= rather than && so every check runs and each failing field gets its error, even
        // after an earlier failure.
        boolean isValid = true;
        isValid &= formValidatorUtil.isTextViewNotEmpty(inputName);
        isValid &= formValidatorUtil.isDropItemSelected(dropIAm);
        isValid &= formValidatorUtil.isDropItemSelected(dropIAmLookingFor);
        isValid &= formValidatorUtil.isTextViewNotEmpty(inputZipCode);
        isValid &= formValidatorUtil.isDropItemSelected(dropHomeland);
        isValid &= isOldEnough(birthday);
        return isValid;
    }

    /**
     * Checks that the birthday lies more than one day in the past and marks the label with an error otherwise
     *
     * @param calendar date
     * @return true if the birthday is valid
     */
    private boolean isOldEnough(Calendar calendar) {
        boolean isOldEnough;
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        // Only requires the birthday to lie more than 86,400,000 ms before now: the default of 19
        // years back passes, while a birthday set to today fails and the label shows
        // fieldRequiredError. Passing null clears an earlier mark.
        isOldEnough = currentDate.getTimeInMillis() - calendar.getTimeInMillis() > DAY_IN_MILLIS;
        lblBirthday.setError(isOldEnough ? null : fieldRequiredError);
        return isOldEnough;
    }

    /**
     * Method that collects data from all input views. Returns null if the data can't be serialized
     *
     * @return register data in json format
     */
    private String gatherRegisterData() {
        String firstPartData = null;
        request.setName(inputName.getText().toString());
        // Spinner positions index straight into the ids arrays; getItemFromList clamps an
        // out-of-range position, so -1 for no selection becomes 0.
        request.setGender(getItemFromList(dropIAm.getSelectedItemPosition(), genderIds));
        request.setWishGender(getItemFromList(dropIAmLookingFor.getSelectedItemPosition(), genderIds));
        request.setPlz(inputZipCode.getText().toString());
        request.setCountryCode(getItemFromList(dropHomeland.getSelectedItemPosition(), landsIds));
        request.setDay(createStringDate(birthday.get(Calendar.DAY_OF_MONTH)));
        // Calendar.MONTH starts at zero, so March (2) is sent as "03".
        request.setMonth(createStringDate(birthday.get(Calendar.MONTH) + 1));
        request.setYear(createStringDate(birthday.get(Calendar.YEAR)));

        try {
            // The resulting JSON string is passed to the second step as an intent extra.
            firstPartData = new Gson().toJson(request, RegisterRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstPartData;
    }

    /**
     * Gets data from list, clamping the position to the first or last item
     *
     * @param position item position
     * @param list     list
     * @return string from the list
     */
    private String getItemFromList(int position, String[] list) {
        // Example: with three ids, position -1 gives index 0 and position 5 gives index 2.
        if (position < 0)
            position = 0;
        if (position >= list.length)
            position = list.length - 1;
        return list[position];
    }

    /**
     * formats number to date format with 0 before number if number is lower than 10
     *
     * @param number number to format
     * @return formated date
     */
    private String createStringDate(int number) {
        // Pads single digits only: 7 gives "07", while 12 stays "12" and a four-digit year is
        // unchanged.
        String date = Integer.toString(number);
        if (number < 10)
            date = "0" + date;
        return date;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // The dialog's month is zero-based like Calendar, so the values go in unchanged; the age
        // check then shows or clears the label error at once.
        birthday.set(year, monthOfYear, dayOfMonth);
        isOldEnough(birthday);
        setBirthdayLabel();
    }

    /**
     * Sets birthday label to parsed birthday date
     */
    private void setBirthdayLabel() {
        // Formatting of the millisecond value is left to DateUtil.
        lblBirthday.setText(dateUtil.parseRegisterDate(birthday.getTimeInMillis()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success from the second step closes this screen as well, so the flow does not fall back
        // to the first form; any other result goes to the default handling.
        if (requestCode == SECOND_REQUEST && resultCode == RegistrationSecondActivity.SUCCESS_RESULT) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * TextWatcher validator checking isTextViewNotEmpty
     */
    private class TextValidator implements TextWatcher {

        private TextView input;

        private TextValidator(TextView tv) {
            input = tv;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // No Action
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // No Action
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Re-runs the empty check on every keystroke, so the error appears or clears as the
            // user types.
            formValidatorUtil.isTextViewNotEmpty(input);
        }

    }
}
