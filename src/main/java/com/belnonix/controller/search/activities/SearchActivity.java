/*
 * Collects search criteria from text fields, five spinners and an image-only checkbox, validates
 * the age range and sends the criteria to SearchCommand. Each spinner shows a label array while a
 * parallel id array in the same order supplies the value sent, and the selected position indexes
 * into the id array. Both age fields are revalidated on every edit to either one, and again before
 * a search is sent. When the command reports SearchComplete the results grid is opened.
 */
package com.belnonix.controller.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.belnonix.R;
import com.belnonix.controller.PushableActivity;
import com.belnonix.controller.search.commands.SearchCommand;
import com.belnonix.controller.setup.adapters.ValidatorAdapter;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.communication.SearchRequest;
import com.belnonix.model.api.raw.RawUser;
import com.belnonix.utils.design.KeyboardUtil;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.Arrays;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class SearchActivity extends PushableActivity implements View.OnClickListener
{
    @InjectView(R.id.name_input)
    protected EditText inputName;
    @InjectView(R.id.age_from_input)
    protected EditText inputAgeFrom;
    @InjectView(R.id.age_to_input)
    protected EditText inputAgeTo;
    @InjectView(R.id.postal_code_input)
    protected EditText inputPostalCode;

    @InjectView(R.id.gender_drop)
    protected Spinner dropGender;
    @InjectView(R.id.homeland_drop)
    protected Spinner dropHomeland;
    @InjectView(R.id.status_drop)
    protected Spinner dropStatus;
    @InjectView(R.id.activity_drop)
    protected Spinner dropActivity;
    @InjectView(R.id.distance_drop)
    protected Spinner dropDistance;

    @InjectView(R.id.image_only_container)
    protected View lyImageOnly;
    @InjectView(R.id.image_only_check)
    protected CheckBox checkImageOnly;
    @InjectView(R.id.left_menu_btn)
    protected View btnBack;
    @InjectView(R.id.search_btn)
    protected View btnSearch;

    @InjectResource(R.string.age_from_error)
    protected String ageFromError;
    @InjectResource(R.string.age_to_error)
    protected String ageToError;

    /**
     * Label and id arrays below come in pairs; a spinner position picks the id at the same index,
     * so each pair must stay equal in length and order.
     */
    @InjectResource(R.array.gender_searched)
    protected String[] genders;
    @InjectResource(R.array.gender_ids)
    protected String[] genderIds;
    @InjectResource(R.array.lands)
    protected String[] lands;
    @InjectResource(R.array.lands_ids)
    protected String[] landsIds;
    @InjectResource(R.array.statuses)
    protected String[] statuses;
    @InjectResource(R.array.statuses_ids)
    protected String[] statusesIds;
    @InjectResource(R.array.casuals)
    protected String[] casuals;
    @InjectResource(R.array.casuals_ids)
    protected String[] casualsIds;
    @InjectResource(R.array.distances)
    protected String[] distances;
    @InjectResource(R.array.distances_ids)
    protected String[] distancesIds;

    @Inject
    protected ApiParser parser;
    @Inject
    protected SearchCommand search;
    @Inject
    protected UserManager userManager;
    @Inject
    protected KeyboardUtil keyboardUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // setup reads injected views and resources, so it runs after setContentView.
        setup();
    }

    private void setup()
    {
        setupButtons();
        setupAgeFields();
        // Must run before setupSpinners so the homeland spinner is built from the trimmed array.
        shrunkLands();
        setupSpinners();
        setupPredefinedFields();
    }

    private void setupAgeFields()
    {
        TextWatcher watcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Both fields are checked on any change to either, since the upper age is compared
                // with the lower one.
                validateAgeFrom();
                validateAgeTo();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };
        inputAgeFrom.addTextChangedListener(watcher);
        inputAgeTo.addTextChangedListener(watcher);
    }

    private void setupPredefinedFields()
    {
        RawUser user = userManager.getUser();
        // With no stored user the postal code starts empty.
        if (user != null)
            inputPostalCode.setText(user.getPlz());
    }

    private void setupButtons()
    {
        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        // The whole image-only row toggles the checkbox through onImageOnlyClick.
        lyImageOnly.setOnClickListener(this);
    }

    private void shrunkLands()
    {
        // Drops the first entry from both land arrays together so labels and ids stay aligned;
        // each array needs at least one element, since copyOfRange throws when the start index
        // passes the length.
        lands = Arrays.copyOfRange(lands, 1, lands.length);
        landsIds = Arrays.copyOfRange(landsIds, 1, landsIds.length);
    }

    private void setupSpinners()
    {
        setupSpinner(dropGender, genders);
        setupSpinner(dropHomeland, lands);
        setupSpinner(dropStatus, statuses);
        setupSpinner(dropActivity, casuals);
        setupSpinner(dropDistance, distances);
    }

    private void setupSpinner(final Spinner drop, String[] items)
    {
        drop.setAdapter(new ValidatorAdapter(this, items));
        drop.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                closeSpinners(drop);
                keyboardUtil.hideKeyboard(SearchActivity.this, inputName);
                // Returning false leaves the touch unconsumed, so the spinner still opens after
                // the keyboard is hidden.
                return false;
            }
        });
    }

    private void closeSpinners(Spinner except)
    {
        Spinner[] drops = {
                dropActivity,
                dropDistance,
                dropGender,
                dropHomeland,
                dropStatus};
        for (Spinner drop : drops)
        {
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_menu_btn:
                onBackPressed();
                break;
            case R.id.search_btn:
                onSearchClick();
                break;
            case R.id.image_only_container:
                onImageOnlyClick();
                break;
        }
    }

    private boolean validateFields()
    {
        // The && stops at the first failure, so an invalid lower age leaves the upper age's error
        // as set by its last check.
        return validateAgeFrom() && validateAgeTo();
    }

    private boolean isAgeInvalid(String age)
    {
        // An empty age is accepted, since the field is optional; otherwise it must be exactly two
        // characters between "18" and "99" in string order. For example "17" fails the lower
        // bound, "100" fails on length, and "18" and "99" pass.
        return !age.isEmpty() &&
                (age.length() < 2 || age.length() > 2 ||
                        age.compareTo("18") < 0 || age.compareTo("99") > 0);
    }

    private boolean validateAgeFrom()
    {
        String age = inputAgeFrom.getText().toString();
        if (isAgeInvalid(age))
        {
            inputAgeFrom.setError(ageFromError);
            return false;
        }
        // Clearing the error removes any message left by an earlier invalid entry.
        inputAgeFrom.setError(null);
        return true;
    }

    private boolean validateAgeTo()
    {
        String ageTo = inputAgeTo.getText().toString();
        String ageFrom = inputAgeFrom.getText().toString();
        // Compared as strings, which is safe only because both ages have passed the two-character
        // rule. With "25" as the lower age, "24" fails and "25" passes; an empty upper age passes.
        if (isAgeInvalid(ageTo) || (!ageTo.isEmpty() && ageTo.compareTo(ageFrom) < 0))
        {
            inputAgeTo.setError(ageToError);
            return false;
        }
        inputAgeTo.setError(null);
        return true;
    }

    private void onSearchClick()
    {
        keyboardUtil.hideKeyboard(this, inputName);

        // Nothing is sent while either age shows an error.
        if (!validateFields())
            return;

        SearchRequest request = new SearchRequest();
        request.setName(copyIfInputNotEmpty(inputName));
        request.setMinAge(copyIfInputNotEmpty(inputAgeFrom));
        request.setMaxAge(copyIfInputNotEmpty(inputAgeTo));
        request.setPlz(copyIfInputNotEmpty(inputPostalCode));
        // Distance and homeland always send the id at the selected position, whereas the last
        // three spinners send null when position 0 is selected.
        request.setDistance(copyFromIdList(dropDistance, distancesIds));
        // The checkbox is sent as the string "yes" or "no".
        request.setWithPicture(checkImageOnly.isChecked() ? "yes" : "no");
        request.setGeodb_parent(copyFromIdList(dropHomeland, landsIds));
        request.setCasual(copyFromIdListIfNotZero(dropActivity, casualsIds));
        request.setLoggedIn(copyFromIdListIfNotZero(dropStatus, statusesIds));
        request.setGender(copyFromIdListIfNotZero(dropGender, genderIds));

        search.execute(this, this, request);
    }

    private void onImageOnlyClick()
    {
        checkImageOnly.setChecked(!checkImageOnly.isChecked());
    }

    private String copyFromIdListIfNotZero(Spinner spinner, String[] list)
    {
        // Position 0 gives null, so for gender, status and activity the first entry sends no
        // value; other positions go through copyFromIdList.
        if (spinner.getSelectedItemPosition() == 0)
            return null;
        return copyFromIdList(spinner, list);
    }

    private String copyFromIdList(Spinner spinner, String[] list)
    {
        int position = spinner.getSelectedItemPosition();
        // Guards against a spinner with nothing selected, which reports a negative position, and
        // against a label array longer than its id array; both give null.
        if (position < 0 || position >= list.length)
            return null;

        return list[position];
    }

    private String copyIfInputNotEmpty(EditText input)
    {
        String text = "";
        if (input != null && input.getText() != null)
            text = input.getText().toString();

        // Empty text becomes null, so blank fields are sent as null rather than as empty strings.
        return text.isEmpty() ? null : text;
    }

    @Override
    public void onComplete(SimpleCompleteResult result)
    {
        // Results without a code are ignored, as is any code not matched below.
        if (result == null || result.getResultCode() == null)
            return;

        switch (result.getResultCode())
        {
            case "NewMessageBroadcast":
                showNotification(result);
                return;
            case "SearchComplete":
                onSearchComplete();
                return;
        }
    }

    private void onSearchComplete()
    {
        Intent intent = new Intent(this, SearchResultsGridActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android clear activities above an existing results grid in
        // the task instead of stacking another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onError(String errorCode, Exception e)
    {

    }
}
