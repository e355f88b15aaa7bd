/*
 * Shows a screen that repeats the email address passed in by the caller and offers return and send
 * buttons. onCreate reads the address from the launching intent under EMAIL_PARAM and, when it is
 * present, shows it in bold between two string resources in the subtitle label. The return button
 * goes back just as the back key would.
 */
package com.belnonix.controller.setup.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnonix.R;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class RegisterEmailResendActivity extends RoboFragmentActivity implements View.OnClickListener, OnSimpleCompleteListener {

    @Inject
    protected DialogUtil dialogUtil;

    //Params
    public static final String EMAIL_PARAM = "EmailParam";

    //Strings
    @InjectResource(R.string.email_resend_success) protected String success;
    @InjectResource(R.string.ok) protected String ok;
    @InjectResource(R.string.email_resend_text_0) protected String emailResendText0;
    @InjectResource(R.string.email_resend_text_1) protected String emailResendText1;

    //View
    @InjectView(R.id.return_btn) protected View btnReturn;
    @InjectView(R.id.email_lbl) protected TextView lblEmailSubtitle;
    @InjectView(R.id.email_input) protected EditText inputEmail;
    @InjectView(R.id.password_input) protected EditText inputPassword;
    @InjectView(R.id.send_btn) protected View btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email_resend);
        setup();
    }

    private void setup() {
        setupEmailText();
        setupButtons();
    }

    private void setupButtons() {
        btnReturn.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    private void setupEmailText() {
        Intent intent = getIntent();
        // A missing intent or extra gives null, which the overload below treats as nothing to
        // show.
        String email = intent != null ? intent.getStringExtra(EMAIL_PARAM) : null;

        setupEmailText(email);
    }

    private void setupEmailText(String email) {
        // Without an email, the label keeps whatever text the layout gives it.
        if(email == null) return;

        StringBuilder labelText = new StringBuilder(emailResendText0)
                .append(" ")
                .append("<b>" + email + "</b>")
                .append(" ")
                .append(emailResendText1);

        // Html.fromHtml turns the b tags into bold spans, and it also parses text0 and text1 as
        // HTML.
        lblEmailSubtitle.setText(Html.fromHtml(labelText.toString()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Reuses the back-key path, so the return button behaves exactly like pressing back.
            case R.id.return_btn: onBackPressed(); break;
            case R.id.send_btn: onSendClick(); break;
        }
    }

    private void onSendClick() {
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
    }

    @Override
    public void onError(String errorCode, Exception ex) {
    }
}
