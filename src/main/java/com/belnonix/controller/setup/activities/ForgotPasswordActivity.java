/*
 * Lets a user request a password reset by email. onCreate builds an intro label from four string
 * resources, with the second and third in bold and the second also coloured, and sets click
 * handling on the send and return buttons. A non-empty email is wrapped in a ForgotPasswordRequest
 * and passed to ForgotPasswordCommand with this activity as listener. When the listener receives
 * the "PasswordForgotComplete" code, the activity finishes.
 */
package com.belnonix.controller.setup.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.setup.commands.registration.ForgotPasswordCommand;
import com.belnonix.model.api.communication.ForgotPasswordRequest;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ForgotPasswordActivity extends RoboFragmentActivity
        implements View.OnClickListener, OnSimpleCompleteListener {

    @Inject
    protected ForgotPasswordCommand forgotPassword;

    @InjectResource(R.string.forgot_password_text_1) protected String forgotPasswordText1;
    @InjectResource(R.string.forgot_password_text_2) protected String forgotPasswordText2;
    @InjectResource(R.string.forgot_password_text_3) protected String forgotPasswordText3;
    @InjectResource(R.string.forgot_password_text_4) protected String forgotPasswordText4;

    @InjectView(R.id.return_btn) protected View btnReturn;
    @InjectView(R.id.second_text) protected TextView lblSecondText;
    @InjectView(R.id.email_input) protected EditText inputEmail;
    @InjectView(R.id.send_btn) protected View btnSend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setup();
    }

    private void setup() {
        setupSecondText();
        setupButtons();
    }

    private void setupButtons() {
        btnSend.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
    }

    private void setupSecondText() {
        StringBuilder secondText = new StringBuilder(forgotPasswordText1)
                .append(" <b>" + forgotPasswordText2 + "</b>")
                .append(" <b>" + forgotPasswordText3 + "</b>")
                .append(" " + forgotPasswordText4);
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast below relies on to
        // add a colour span after the text is set.
        lblSecondText.setText(Html.fromHtml(secondText.toString()), TextView.BufferType.SPANNABLE);

        // Colour the first bold part of the text
        Spannable s = (Spannable)lblSecondText.getText();
        int start = forgotPasswordText1.length();
        // After rendering, text2 starts one character past text1 because of the separating space,
        // so the span covers that space plus text2. For example, with a 5-character text1 and a
        // 5-character text2, start is 5 and end is 11, colouring indices 5 to 10. These offsets
        // only line up if neither resource holds markup that changes its rendered length.
        int end = start + forgotPasswordText2.length() + 1;
        s.setSpan(new ForegroundColorSpan(-23296), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.return_btn: onBackPressed(); break;
            case R.id.send_btn: onSendClick(); break;
        }
    }

    private void onSendClick() {
        String email = inputEmail.getText().toString();
        // An empty field sends nothing and shows no message.
        if(email.isEmpty()) return;

        ForgotPasswordRequest request = new ForgotPasswordRequest();
        request.setEmail(email);
        forgotPassword.execute(this, this, request);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A null result or code is ignored; any other code falls through the switch with no
        // action.
        if(result == null || result.getResultCode() == null) return;

        switch (result.getResultCode()){
            case "PasswordForgotComplete":
                onForgotPasswordComplete(); break;
        }
    }

    private void onForgotPasswordComplete() {
        finish();
    }


    @Override
    public void onError(String errorCode, Exception ex) {

    }
}
