/*
 * Collects the second registration step: email and password with confirmations, an optional
 * coupon, the privacy consent and a captcha answer. On creation it starts CaptchaCommand, which
 * reports back through onComplete; that stores the session id and shows the captcha image. The
 * register button writes the inputs into the RegisterRequest held by UserManager, validates the
 * form and runs RegisterCommand. Its completion shows a dialog, then sets SUCCESS_RESULT and
 * finishes. Going back also saves the inputs into that request, and setupFields restores them when
 * the screen opens again.
 */
package com.belnonix.controller.setup.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.setup.commands.registration.CaptchaCommand;
import com.belnonix.controller.setup.commands.registration.RegisterCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.WebsiteUrls;
import com.belnonix.model.api.communication.RegisterRequest;
import com.belnonix.model.results.BitmapResult;
import com.belnonix.model.results.BitmapWithTextResult;
import com.belnonix.utils.design.KeyboardUtil;
import com.belnonix.utils.validation.FormValidatorUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Activity for obtaining from user registration data
 */
public class RegistrationSecondActivity extends RoboFragmentActivity implements View.OnClickListener, OnSimpleCompleteListener {

    /**
     * Put in the request's agb field when the privacy box is checked; an unchecked box sends an
     * empty string.
     */
    private static final String AGB_TRUE_STATEMENT = "yes";
    /**
     * Intent extra key under which the first step passes its JSON request.
     */
    public static final String FIRST_PART_DATA = "FirstPartData";
    /**
     * Result code the first step waits for before closing itself after a finished registration.
     */
    public static final int SUCCESS_RESULT = 3003;

    @Inject
    protected UserManager userManager;

    @Inject
    protected RegisterCommand register;

    @Inject
    protected CaptchaCommand captcha;

    @Inject
    protected FormValidatorUtil formValidatorUtil;

    @Inject
    protected KeyboardUtil keyboardUtil;

    @Inject
    protected DialogUtil dialogUtil;

    @InjectResource(R.string.privacy_text_0)
    protected String privacyText0;

    @InjectResource(R.string.privacy_text_1)
    protected String privacyText1;

    @InjectResource(R.string.privacy_text_2)
    protected String privacyText2;

    @InjectResource(R.string.privacy_text_3)
    protected String privacyText3;

    @InjectResource(R.string.privacy_text_4)
    protected String privacyText4;

    @InjectResource(R.string.ok)
    protected String ok;

    @InjectResource(R.string.registration_success)
    protected String registrationSuccess;

    @InjectView(R.id.captcha_instruction_slider)
    protected View sliderCaptchaInstruction;

    @InjectView(R.id.captcha_instruction_img)
    protected ImageView imgCaptchaInstruction;

    @InjectView(R.id.privacy_container)
    protected View lyPrivacy;

    @InjectView(R.id.register_btn)
    protected View btnRegister;

    @InjectView(R.id.agb_btn)
    protected View btnAGB;

    @InjectView(R.id.privacy_btn)
    protected View btnDataPrivacy;

    @InjectView(R.id.withdrawal_btn)
    protected View btnWithdrawal;

    @InjectView(R.id.privacy_check)
    protected CheckBox checkPrivacy;

    @InjectView(R.id.email_input)
    protected EditText inputEmail;

    @InjectView(R.id.password_input)
    protected EditText inputPassword;

    @InjectView(R.id.captcha_input)
    protected EditText inputCaptcha;

    @InjectView(R.id.email_confirm_input)
    protected EditText inputEmailConfirm;

    @InjectView(R.id.password_confirm_input)
    protected EditText inputPasswordConfirm;

    @InjectView(R.id.promotion_question_input)
    protected EditText inputQuestion;


    @InjectView(R.id.privacy_lbl)
    protected TextView lblPrivacy;

    /**
     * Taken from the captcha result's text and sent with the register request; null until the
     * captcha has loaded.
     */
    private String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_second);
        setup();
    }

    /**
     * General setup
     */
    private void setup() {
        setupPrivacyText();
        setupButtons();
        setupInputs();
        setupCheckField();
        setupCaptcha();
        setupFields();
    }

    private void setupFields() {
        // Prefills from the shared request so values survive leaving and reopening this screen,
        // with null turned into empty text. The email confirmation and captcha inputs always start
        // empty.
        RegisterRequest request = userManager.getRegisterRequest();
        String email = request.getEmail() != null ? request.getEmail() : "";
        inputEmail.setText(email);

        String password = request.getPassword() != null ? request.getPassword() : "";
        inputPassword.setText(password);

        String password2 = request.getPassword2() != null ? request.getPassword2() : "";
        inputPasswordConfirm.setText(password2);

        String coupon = request.getCoupon() != null ? request.getCoupon() : "";
        inputQuestion.setText(coupon);
    }

    /**
     * Starts execution of get captcha image
     */
    private void setupCaptcha() {
        // While loading, the slider is shown and the image stays invisible until onCaptchaComplete
        // swaps them.
        imgCaptchaInstruction.setVisibility(View.INVISIBLE);
        sliderCaptchaInstruction.setVisibility(View.VISIBLE);
        // This activity serves as both context and listener; the result arrives in onComplete with
        // the code CaptchaComplete.
        captcha.execute(this, this);

    }

    /**
     * Assigns onClick methods
     */
    private void setupButtons() {
        btnRegister.setOnClickListener(this);
        lyPrivacy.setOnClickListener(this);
        btnAGB.setOnClickListener(this);
        btnDataPrivacy.setOnClickListener(this);
        btnWithdrawal.setOnClickListener(this);
    }

    /**
     * Sets input text watchers
     */
    private void setupInputs() {
        inputEmail.addTextChangedListener(new TextValidator(inputEmail));
        // Match validators sit on the confirmation fields, so a mismatch is reported while the
        // second value is typed.
        inputEmailConfirm.addTextChangedListener(new TextMatchValidator(inputEmail, inputEmailConfirm));
        inputPassword.addTextChangedListener(new TextValidator(inputPassword));
        inputPasswordConfirm.addTextChangedListener(new TextMatchValidator(inputPassword, inputPasswordConfirm));
        inputCaptcha.addTextChangedListener(new TextValidator(inputCaptcha));
    }

    private void setupCheckField() {
        checkPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-validates on every change, including changes made by onPrivacyClick.
                formValidatorUtil.isInputChecked(checkPrivacy);
            }
        });
    }

    /**
     * Highlights the bold parts of the privacy text with a color
     */
    private void setupPrivacyText() {
        // Bold tags wrap the second and fourth texts, and each part after the first is preceded by
        // one space.
        StringBuilder builder = new StringBuilder(privacyText0)
                .append(" <b>" + privacyText1 + "</b>")
                .append(" " + privacyText2)
                .append(" <b>" + privacyText3 + "</b>")
                .append(" " + privacyText4);
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast below needs.
        lblPrivacy.setText(Html.fromHtml(builder.toString()), TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) lblPrivacy.getText();
        // The offsets count each bold part's leading space into its colored range. Example: with
        // privacyText0 of length 10, privacyText1 of 5 and privacyText2 of 8, the first range runs
        // from 10 to 16 and the second starts at 16 + 8 + 1 = 25.
        int firstBoldStart = privacyText0.length();
        int firstBoldEnd = privacyText1.length() + firstBoldStart + 1;
        span.setSpan(new ForegroundColorSpan(0xFF095E6C), firstBoldStart, firstBoldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int secondBoldStart = firstBoldEnd + privacyText2.length() + 1;
        int secondBoldEnd = privacyText3.length() + secondBoldStart + 1;
        span.setSpan(new ForegroundColorSpan(0xFF095E6C), secondBoldStart, secondBoldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                onRegisterClick();
                break;
            // Tapping anywhere in the privacy container toggles the checkbox.
            case R.id.privacy_container:
                onPrivacyClick();
                break;
            case R.id.agb_btn:
                onWebViewClick(WebsiteUrls.AGB);
                break;
            case R.id.privacy_btn:
                onWebViewClick(WebsiteUrls.PRIVACY_POLICY);
                break;
            case R.id.withdrawal_btn:
                onWebViewClick(WebsiteUrls.DISCLAIMER);
                break;
            default:
                break;
        }
    }

    private void onWebViewClick(String url) {

        // A popup with its own progress bar and WebView is built fresh on each tap.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_webview, null);
        final View progress = view.findViewById(R.id.progress_bar);
        final WebView webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps followed links inside the popup.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // default handling cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
                error.getCertificate();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress bar once any page finishes, including pages reached by links.
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The popup closes on a back press or a touch outside it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }


    private void onPrivacyClick() {
        // Flipping the state fires the checked-change listener set in setupCheckField, which
        // re-validates.
        checkPrivacy.setChecked(!checkPrivacy.isChecked());
    }

    /**
     * Executes register async work
     */
    private void onRegisterClick() {
        keyboardUtil.hideKeyboard(this, inputCaptcha);
        // The inputs are written into the shared request before validation, so they are kept even
        // when validation fails.
        RegisterRequest request = fillRegisterRequest();
        if (request == null)
            return;

        if (!validateFields())
            return;

        // Completion arrives in onComplete with the code RegisterComplete.
        register.execute(this, this, request);
    }

    /**
     * Gather data form inputs to register request
     *
     * @return register request
     */
    private RegisterRequest fillRegisterRequest() {
        // Writes into the request held by UserManager, which the first step created and filled.
        RegisterRequest request = userManager.getRegisterRequest();


        request.setEmail(inputEmail.getText().toString());
        request.setPassword(inputPassword.getText().toString());
        request.setPassword2(inputPasswordConfirm.getText().toString());
        request.setCoupon(inputQuestion.getText().toString());
        request.setAgb(checkPrivacy.isChecked() ? AGB_TRUE_STATEMENT : "");
        request.setCaptchaResult(inputCaptcha.getText().toString());
        // Null if the captcha has not loaded yet.
        request.setSession_id(sessionId);
        return request;
    }

    @Override
    public void onBackPressed() {
        // Saves the current inputs so setupFields can restore them if this screen is opened again.
        fillRegisterRequest();
        super.onBackPressed();
    }

    /**
     * Validates view form
     *
     * @return true if all data are valid
     */
    private boolean validateFields() {
        // Uses &= so every check runs and each failing view is marked, not just the first.
        boolean isValid = true;

        isValid &= formValidatorUtil.isTextViewNotEmpty(inputEmail);
        isValid &= formValidatorUtil.doesTextViewMatch(inputEmail, inputEmailConfirm);

        isValid &= formValidatorUtil.isTextViewNotEmpty(inputPassword);
        isValid &= formValidatorUtil.doesTextViewMatch(inputPassword, inputPasswordConfirm);

        isValid &= formValidatorUtil.isInputChecked(checkPrivacy);
        isValid &= formValidatorUtil.isTextViewNotEmpty(inputCaptcha);
        return isValid;
    }

    /**
     * Gets data from first registration form
     *
     * @return register request
     */
    private RegisterRequest getFirstPartData() {
        String firstData;
        Intent intent = getIntent();
        try {
            // The extra holds the JSON built by the first step's gatherRegisterData; a parse
            // failure is passed to onError and yields null.
            firstData = intent.getStringExtra(FIRST_PART_DATA);
            return new Gson().fromJson(firstData, RegisterRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
            onError("", e);
            return null;
        }
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A missing result or result code is treated as an error, and unknown codes are ignored.
        if (result == null || result.getResultCode() == null) {
            onError("noResult", new Exception());
            return;
        }
        switch (result.getResultCode()) {
            case "CaptchaComplete":
                onCaptchaComplete(result);
                break;
            case "RegisterComplete":
                onRegistrationComplete();
                break;
            default:
                break;
        }

    }

    private void onRegistrationComplete() {
        // Shows a dialog with an empty title; finishing waits for the user's OK.
        dialogUtil.showSimpleDialog(this, "", registrationSuccess, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRegistrationCompleteDialog();
            }
        });
    }

    private void onRegistrationCompleteDialog() {
        // SUCCESS_RESULT lets the first step finish as well.
        setResult(SUCCESS_RESULT);
        finish();
    }

    @SuppressWarnings("deprecation")
    private void onCaptchaComplete(SimpleCompleteResult result) {
        // Only a BitmapWithTextResult carries both the session id, as its text, and the image.
        if (!(result instanceof BitmapWithTextResult)) {
            onError("noResult", new Exception());
            return;
        }
        sessionId = ((BitmapWithTextResult) result).getText();
        sliderCaptchaInstruction.setVisibility(View.GONE);
        imgCaptchaInstruction.setVisibility(View.VISIBLE);
        // setBackground exists from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable, hence the suppressed warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgCaptchaInstruction.setBackground(new BitmapDrawable(
                    getResources(), ((BitmapResult) result).getBitmap()));
        } else {
            imgCaptchaInstruction.setBackgroundDrawable(new BitmapDrawable(
                    getResources(), ((BitmapResult) result).getBitmap()));
        }
    }

    @Override
    public void onError(String messageCode, Exception e) {

    }

    /**
     * Text Watcher Validator that compares values of two views
     *
     */
    private class TextMatchValidator implements TextWatcher {

        protected TextView input1;

        protected TextView input2;

        private TextMatchValidator(TextView input1, TextView input2) {
            this.input1 = input1;
            this.input2 = input2;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs only when the confirmation field changes, comparing it with the original field.
            formValidatorUtil.doesTextViewMatch(input1, input2);
        }

    }

    /**
     * Implementation of text watcher for one view
     */
    private class TextValidator implements TextWatcher {

        protected TextView input;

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
            // Re-checks emptiness on every keystroke, so the error shows or clears while typing.
            formValidatorUtil.isTextViewNotEmpty(input);
        }

    }
}
