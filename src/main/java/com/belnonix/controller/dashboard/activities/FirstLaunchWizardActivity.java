/*
 * Runs the first-launch profile wizard, where the user picks appearance values from spinners,
 * fills optional text fields and chooses an avatar. Each spinner shows a display array, and the
 * selected position is mapped to the matching entry of a parallel id array. The avatar goes
 * through a chain of callbacks into onComplete: the picker returns a URI, BitmapLoader loads it,
 * and CroppedImageAsyncGenerator produces the image shown. Finish sends a WizardEditRequest plus
 * the picked URI through UpdateProfileFromWizardCommand, and its completion shows a dialog before
 * moving on to the dashboard. Skip goes straight to the dashboard.
 */
package com.belnonix.controller.dashboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.Spinner;

import com.belnonix.R;
import com.belnonix.controller.dashboard.commands.UpdateProfileFromWizardCommand;
import com.belnonix.controller.setup.adapters.ValidatorAdapter;
import com.belnonix.model.api.communication.WizardEditRequest;
import com.belnonix.model.results.BitmapResult;
import com.belnonix.model.results.UriResult;
import com.belnonix.utils.PermissionHandler;
import com.belnonix.utils.design.CroppedImageAsyncGenerator;
import com.belnonix.utils.network.BitmapLoader;
import com.belnonix.utils.network.ImagePicker;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class FirstLaunchWizardActivity extends RoboFragmentActivity implements View.OnClickListener, OnSimpleCompleteListener {

    private static final int DEFAULT_SPINNER_POSITION = 0;

    @InjectView(R.id.finish_btn)
    protected View btnFinish;

    @InjectView(R.id.skip_btn)
    protected View btnSkip;

    @InjectView(R.id.avatar_img)
    protected ImageView imgAvatar;

    @InjectView(R.id.name_input)
    protected EditText inputName;

    @InjectView(R.id.surname_input)
    protected EditText inputSurname;

    @InjectView(R.id.street_input)
    protected EditText inputStreet;

    @InjectView(R.id.phone_input)
    protected EditText inputPhone;

    @InjectView(R.id.profile_text_input)
    protected EditText inputProfileText;

    @InjectView(R.id.hair_color_drop)
    protected Spinner dropHair;

    @InjectView(R.id.eye_color_drop)
    protected Spinner dropEye;

    @InjectView(R.id.figure_drop)
    protected Spinner dropFigure;

    @InjectView(R.id.size_drop)
    protected Spinner dropSize;

    @InjectView(R.id.skin_color_drop)
    protected Spinner dropSkin;

    /**
     * Each display array and its ids array must match by index, because copyFromIdList uses the
     * spinner position to pick the id.
     */
    @InjectResource(R.array.hair_colors)
    protected String[] hairColors;

    @InjectResource(R.array.hair_colors_ids)
    protected String[] hairColorsIds;

    @InjectResource(R.array.eye_colors)
    protected String[] eyeColors;

    @InjectResource(R.array.eye_colors_ids)
    protected String[] eyeColorsIds;

    @InjectResource(R.array.skin_colors)
    protected String[] skinColors;

    @InjectResource(R.array.skin_colors_ids)
    protected String[] skinColorsIds;

    @InjectResource(R.array.figure_types)
    protected String[] figureTypes;

    @InjectResource(R.array.figure_types_ids)
    protected String[] figureTypesIds;

    @InjectResource(R.array.height_types)
    protected String[] heightTypes;

    @InjectResource(R.array.height_types_ids)
    protected String[] heightTypesIds;

    @InjectResource(R.string.profile_setup_success)
    protected String profileSetupSuccess;

    @InjectResource(R.string.ok)
    protected String ok;

    /**
     * Needs this activity both as host and as listener, so picked images come back through
     * onComplete.
     */
    private ImagePicker imagePicker;

    @Inject
    protected UpdateProfileFromWizardCommand updateProfileFromWizard;

    @Inject
    protected DialogUtil dialogUtil;

    /**
     * Kept from the last pick result and passed with the request on Finish; it stays null when no
     * avatar was chosen.
     */
    private Uri avatarUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_launch_wizard);
        setup();
    }

    private void setup() {
        setupImagePicker();
        setupSpinners();
        setupButtons();
        setupScrollableInputs();
    }

    private void setupImagePicker() {
        imagePicker = new ImagePicker(this, this, new PermissionHandler(this));
    }
    /**
     * Scroller, scroll bar and ScrollingMovementMethod together let the profile text scroll
     * vertically inside the field.
     */
    private void setupScrollableInputs() {
        inputProfileText.setScroller(new Scroller(this));
        inputProfileText.setVerticalScrollBarEnabled(true);
        inputProfileText.setMovementMethod(new ScrollingMovementMethod());
    }

    private void setupButtons() {
        btnFinish.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);
    }

    private void setupSpinners() {
        setupSpinner(dropHair, hairColors);
        setupSpinner(dropEye, eyeColors);
        setupSpinner(dropFigure, figureTypes);
        setupSpinner(dropSkin, skinColors);
        setupSpinner(dropSize, heightTypes);
    }

    private void setupSpinner(Spinner drop, String[] valuesArray) {
        ValidatorAdapter spinnerAdapter = new ValidatorAdapter(this, valuesArray);
        drop.setAdapter(spinnerAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_btn: {
                onFinishClick();
                break;
            }
            case R.id.skip_btn: {
                redirectToDashboard();
                break;
            }
            case R.id.avatar_img: {
                onAvatarClick();
                break;
            }
        }
    }

    private void onAvatarClick() {
        imagePicker.onAddPhotoClicked();
    }

    /**
     * Finishing first takes the wizard off the back stack, so leaving the dashboard does not
     * return here.
     */
    private void redirectToDashboard() {
        finish();
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
    }

    /**
     * Figure maps to weight and height types map to size; the surname field goes to forename.
     * Empty fields and unmapped spinners are sent as null, and completion arrives as
     * WizardEditComplete.
     */
    private void onFinishClick() {
        WizardEditRequest editData = new WizardEditRequest();
        editData.setHairColor(copyFromIdList(dropHair, hairColorsIds));
        editData.setEyeColor(copyFromIdList(dropEye, eyeColorsIds));
        editData.setSkinColor(copyFromIdList(dropSkin, skinColorsIds));
        editData.setSize(copyFromIdList(dropSize, heightTypesIds));
        editData.setWeight(copyFromIdList(dropFigure, figureTypesIds));
        editData.setProfiltext(copyIfInputNotEmpty(inputProfileText));
        editData.setFirstname(copyIfInputNotEmpty(inputName));
        editData.setForename(copyIfInputNotEmpty(inputSurname));
        editData.setStreet(copyIfInputNotEmpty(inputStreet));
        editData.setTelefonnumber(copyIfInputNotEmpty(inputPhone));
        updateProfileFromWizard.execute(this, this, editData, avatarUri);
    }

    /**
     * Example: position 2 returns idValues[2]. A negative position, as when nothing is selected,
     * or one past the end of the id array, returns null.
     */
    private String copyFromIdList(Spinner drop, String[] idValues) {
        String id = null;
        int pos = drop.getSelectedItemPosition();
        if (pos >= 0 && pos < idValues.length) {
            id = idValues[pos];
        }
        return id;
    }

    /**
     * Blank input becomes null rather than an empty string; text is not trimmed, so a single space
     * is kept.
     */
    private String copyIfInputNotEmpty(EditText input) {
        String text = (input != null && input.getText() != null) ? input.getText().toString() : "";
        return text.isEmpty() ? null : text;
    }

    /**
     * The image picker sees results first and returns true when it consumed them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!imagePicker.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Codes not listed here are ignored.
     */
    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result != null && result.getResultCode() != null) {
            switch (result.getResultCode()) {
                case "PickComplete": {
                    onPickComplete(result);
                    break;
                }
                case "BitmapLoadComplete": {
                    onBitmapComplete(result);
                    break;
                }
                case "CroppedImageGenerationComplete": {
                    onImageCropComplete(result);
                    break;
                }
                case "WizardEditComplete": {
                    onWizardEditComplete();
                    break;
                }
            }
        } else {
            // A result with no code is treated the same as a missing result.
            onError("noResult", new Exception());
        }
    }

    /**
     * The redirect waits until the user confirms the dialog; the dialog has an empty title.
     */
    private void onWizardEditComplete() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                redirectToDashboard();
            }
        };
        dialogUtil.showSimpleDialog(this, "", profileSetupSuccess, ok, listener);
    }

    /**
     * Errors from the command and the image steps end here and leave the screen unchanged.
     */
    @Override
    public void onError(String message, Exception e) {

    }

    /**
     * The last step of the avatar chain; a null bitmap leaves the current avatar image as it is.
     */
    private void onImageCropComplete(SimpleCompleteResult result) {
        if (result instanceof BitmapResult) {
            Bitmap generatedBitmap = ((BitmapResult)result).getBitmap();
            if (generatedBitmap == null) {
                return;
            }
            imgAvatar.setImageBitmap(generatedBitmap);
        } else {
            onError("noResult", new Exception());
        }
    }

    /**
     * The loaded bitmap goes to the crop generator, whose output returns as
     * CroppedImageGenerationComplete.
     */
    private void onBitmapComplete(SimpleCompleteResult result) {
        if (result instanceof BitmapResult) {
            Bitmap resultBitmap = ((BitmapResult)result).getBitmap();
            if (resultBitmap == null) {
                return;
            }
            CroppedImageAsyncGenerator imageGenerator = new CroppedImageAsyncGenerator(this, this, R.drawable.wizard_circle);
            imageGenerator.execute(resultBitmap);
        } else {
            onError("noResult", new Exception());
        }
    }

    /**
     * The URI is stored before the null check, so a null pick replaces an earlier one and Finish
     * then passes null.
     */
    private void onPickComplete(SimpleCompleteResult result) {
        if (result instanceof UriResult) {
            avatarUri = ((UriResult)result).getUri();
            if (avatarUri == null) {
                return;
            }
            BitmapLoader bitmapLoader = new BitmapLoader(this, this, R.drawable.wizard_circle, true);
            bitmapLoader.execute(avatarUri.toString());
        } else {
            onError("noResult", new Exception());
        }
    }
}
