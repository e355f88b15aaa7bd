/*
 * Edits the signed-in user's profile through five dropdowns, a profile text field and read-only
 * rows of account details. Each dropdown pairs a label array with an id array by index. onCreate
 * fills the spinners, wires the buttons, preselects values from userManager's user and then
 * appends the read-only rows. Saving maps each selected position to its id, runs
 * EditProfileCommand, and on "ProfileEditComplete" returns UPDATE_RESPONSE so the caller under
 * REQUEST_CODE can refresh.
 */
package com.belnonix.controller.profile.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.PushableActivity;
import com.belnonix.controller.profile.commands.EditProfileCommand;
import com.belnonix.controller.setup.adapters.ValidatorAdapter;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.communication.ProfileEditRequest;
import com.belnonix.model.api.raw.RawUser;
import com.belnonix.utils.DateUtil;
import com.belnonix.utils.EmailUtil;
import com.google.inject.Inject;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ProfileEditActivity extends PushableActivity implements View.OnClickListener {

    /**
     * ProfileActivity starts this screen with REQUEST_CODE and refreshes only when the result
     * equals UPDATE_RESPONSE.
     */
    public static final int REQUEST_CODE = 30003;
    public static final int UPDATE_RESPONSE = 40004;

    /**
     * Display labels; index i here corresponds to index i of the matching _ids array, and the same
     * pairing holds for each pair below.
     */
    @InjectResource(R.array.hair_colors)
    protected String[] hairColors;

    @InjectResource(R.array.hair_colors_ids)
    protected String[] hairColorsIds;

    @InjectResource(R.array.eye_colors)
    protected String[] eyeColors;

    @InjectResource(R.array.eye_colors_ids)
    protected String[] eyeColorsIds;

    @InjectResource(R.array.figure_types)
    protected String[] figureTypes;

    @InjectResource(R.array.figure_types_ids)
    protected String[] figureTypesIds;

    @InjectResource(R.array.skin_colors)
    protected String[] skinColors;

    @InjectResource(R.array.skin_colors_ids)
    protected String[] skinColorsIds;

    @InjectResource(R.array.height_types)
    protected String[] heightTypes;

    @InjectResource(R.array.height_types_ids)
    protected String[] heightTypesIds;

    @Inject
    protected UserManager userManager;

    @Inject
    protected EditProfileCommand editProfile;

    @Inject
    protected DateUtil dateUtil;

    @Inject
    protected EmailUtil emailUtil;

    @InjectView(R.id.left_menu_btn)
    protected View btnBack;

    @InjectView(R.id.right_menu_btn)
    protected View btnEdit;

    @InjectView(R.id.support_btn)
    protected View btnSupport;

    @InjectView(R.id.hair_color_drop)
    protected Spinner dropHair;

    @InjectView(R.id.eye_color_drop)
    protected Spinner dropEye;

    @InjectView(R.id.figure_drop)
    protected Spinner dropFigure;

    @InjectView(R.id.skin_color_drop)
    protected Spinner dropSkin;

    @InjectView(R.id.size_drop)
    protected Spinner dropSize;

    @InjectView(R.id.profile_text_input)
    protected EditText inputProfileText;

    @InjectView(R.id.wizard_items_container)
    protected ViewGroup lyWizardItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        setup();
    }

    private void setup() {
        // Adapters must exist before setupValues selects positions in them.
        setupSpinners();
        setupButtons();
        setupValues();
        setupWizardItems();
    }

    private void setupWizardItems() {
        RawUser user = userManager.getUser();

        // Without a user, no read-only rows are added.
        if(user == null)
            return;

        lyWizardItems.addView(createWizardItem(R.string.gender, user.getGender()));
        lyWizardItems.addView(createWizardItem(R.string.birthday, dateUtil.parseBasicApiDate2ProfileEdit(user.getBirthday())));
        lyWizardItems.addView(createWizardItem(R.string.wizard_firstname, user.getFirstname()));
        lyWizardItems.addView(createWizardItem(R.string.wizard_surname, user.getForename()));
        lyWizardItems.addView(createWizardItem(R.string.email, user.getEmail()));
        lyWizardItems.addView(createWizardItem(R.string.postal_code, user.getPlz()));
        lyWizardItems.addView(createWizardItem(R.string.wizard_street, user.getStreet()));
        lyWizardItems.addView(createWizardItem(R.string.wizard_phone, user.getTelefonnumber()));
    }

    private View createWizardItem(int resId, String value) {
        // Inflated without a parent; the caller adds the row to the container.
        View view = LayoutInflater.from(this).inflate(R.layout.profile_edit_item, null);

        ((TextView)view.findViewById(R.id.title_lbl)).setText(getResources().getString(resId));
        ((TextView)view.findViewById(R.id.value_lbl)).setText(value);

        return view;
    }

    private void setupValues() {
        RawUser user = userManager.getUser();

        if(user == null)
            return;
        // The user's stored values are matched against the display-label arrays, not the id
        // arrays.
        setupSpinnerValue(dropHair, hairColors, user.getHairColor());
        setupSpinnerValue(dropEye, eyeColors, user.getEyeColor());
        setupSpinnerValue(dropFigure, figureTypes, user.getWeight());
        setupSpinnerValue(dropSkin, skinColors, user.getSkinColor());
        setupSpinnerValue(dropSize, heightTypes, user.getSize());

        String text = user.getProfiltext();
        // A null or empty profile text leaves the field as laid out.
        if(text != null && !text.isEmpty())
            inputProfileText.setText(text);
    }

    private void setupSpinnerValue(Spinner spinner, String[] values, String value) {
        // Values are compared with all whitespace removed, and the first matching index is
        // selected. Example: "dark brown" and "dark\nbrown" both become "darkbrown". With no
        // match, or a null value or array, the spinner keeps its default selection.
        if(value == null || values == null)
            return;

        value = removeWhiteSpaces(value);
        for (int i = 0; i < values.length; i++) {
            String spinnerValue = removeWhiteSpaces(values[i]);
            if(value.equals(spinnerValue)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private String removeWhiteSpaces(String value) {
        // Null becomes an empty string, so the equals check in setupSpinnerValue never runs on
        // null.
        return value != null ? value
                .replace(" ", "")
                .replace("\n", "")
                .replace("\r", "")
                .replace("\t", "") : "";
    }

    private void setupButtons() {
        btnBack.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnSupport.setOnClickListener(this);
    }

    private void setupSpinners() {
        setupSpinner(dropHair, hairColors);
        setupSpinner(dropEye, eyeColors);
        setupSpinner(dropFigure, figureTypes);
        setupSpinner(dropSkin, skinColors);
        setupSpinner(dropSize, heightTypes);
    }

    private void setupSpinner(Spinner spinner, String[] values) {
        spinner.setAdapter(new ValidatorAdapter(this, values));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_menu_btn:
                onBackPressed();
                break;
            case R.id.right_menu_btn:
                onEditClick();
                break;
            case R.id.support_btn:
                onSupportClick();
                break;
        }
    }

    private void onEditClick() {
        ProfileEditRequest request = new ProfileEditRequest();
        request.setHairColor(copyFromIdList(dropHair, hairColorsIds));
        request.setEyeColor(copyFromIdList(dropEye, eyeColorsIds));
        request.setSkinColor(copyFromIdList(dropSkin, skinColorsIds));
        request.setSize(copyFromIdList(dropSize, heightTypesIds));
        // The weight field is taken from the figure spinner.
        request.setWeight(copyFromIdList(dropFigure, figureTypesIds));
        // Empty text is sent as null rather than an empty string.
        request.setProfiltext(copyIfInputNotEmpty(inputProfileText));
        editProfile.execute(this, this, request);
    }

    private String copyFromIdList(Spinner spinner, String[] values) {
        int position = spinner.getSelectedItemPosition();

        // Spinner.INVALID_POSITION (-1) when nothing is selected, or a position past the end of
        // the id array, yields null instead of an index error.
        if(position >= 0 && position < values.length)
            return values[position];

        return null;
    }

    private String copyIfInputNotEmpty(EditText edit) {
        String value = edit != null && edit.getText() != null ? edit.getText().toString() : "";

        return !value.isEmpty() ? value : null;
    }

    private void onSupportClick() {
        // The support button hands off to EmailUtil with this activity.
        emailUtil.redirectToEmail(this);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {

        // A missing result or result code is ignored.
        if(result == null || result.getResultCode() == null)
            return;

        switch (result.getResultCode()) {
            case "ProfileEditComplete":
                onEditComplete();
                break;
        }
    }

    private void onEditComplete() {
        // Only the result code is returned, with no data intent; ProfileActivity re-reads the user
        // from its managers.
        setResult(UPDATE_RESPONSE);
        finish();
    }

    @Override
    public void onError(String message, Exception exception) {

    }
}
