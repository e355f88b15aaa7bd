/*
 * Signs a user in from a screen with a collapsible login panel. onCreate fills in the saved login
 * name, wires the buttons and the password field's Done action, and hides the panel, which the
 * login slide button expands through PanelExpanderUtil. The activity listens to both the expander
 * and LoginCommand, so onComplete dispatches on the result code. A panel expansion focuses the
 * panel and opens the keyboard; a completed login finishes this screen and opens either the
 * first-launch wizard or the dashboard. The back key collapses an open panel before it can leave
 * the screen.
 */
package com.belnonix.controller.setup.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.FinishableActivity;
import com.belnonix.controller.dashboard.activities.DashboardActivity;
import com.belnonix.controller.dashboard.activities.FirstLaunchWizardActivity;
import com.belnonix.controller.setup.commands.authentication.LoginCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.communication.LoginRequest;
import com.belnonix.utils.design.PanelExpanderUtil;
import com.belnonix.utils.network.GCMRegistrator;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.local.SharedPreferencesUtil;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class LoginActivity extends RoboFragmentActivity implements OnSimpleCompleteListener,
            View.OnClickListener, TextView.OnEditorActionListener {

    //Static property
    public static final int FORGOT_PASSWORD_REQUEST = 1001;

    @Inject
    protected GCMRegistrator registrator;
    @Inject
    protected PanelExpanderUtil panelExpanderUtil;
    @Inject
    protected LoginCommand login;
    @Inject
    protected UserManager userManager;
    @Inject
    protected SharedPreferencesUtil sharedPreferencesUtil;

    //Views
    @InjectView(R.id.slide_space) protected ViewGroup slideSpace;
    @InjectView(R.id.slide_container) protected View slideContainer;
    @InjectView(R.id.login_slide_btn) protected View btnLoginSlide;
    @InjectView(R.id.register_slide_btn) protected View btnRegister;
    @InjectView(R.id.forgot_password_btn) protected View btnForgotPassword;
    @InjectView(R.id.login_btn) protected View btnLogin;
    @InjectView(R.id.login_input) protected EditText inputLogin;
    @InjectView(R.id.pass_input) protected EditText inputPass;

    @InjectResource(R.string.login) protected String lblLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setup();
    }

    private void setup() {
        setupButtons();
        setupLoginInput();
        setupPassInput();
        setupExpander();
    }

    private void setupLoginInput() {
        String login = sharedPreferencesUtil.loadString(UserManager.USER_LOGIN, this);
        // A login that was never saved comes back as null and is shown as an empty field instead.
        if(login == null) login = "";
        inputLogin.setText(login);
    }

    private void setupPassInput() {
        inputPass.setOnEditorActionListener(this);
        // onEditorAction treats the Done action as a login trigger, as it does the Enter key.
        inputPass.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputPass.setImeActionLabel(lblLogin, KeyEvent.KEYCODE_ENTER);
        inputPass.setImeActionLabel(lblLogin, EditorInfo.IME_ACTION_DONE);
    }

    private void setupExpander() {
        slideContainer.setVisibility(View.GONE);
        // Expansion results arrive in onComplete, where "PanelExpandComplete" is handled.
        panelExpanderUtil.setHandlers(this);

    }

    private void setupButtons() {
        btnLoginSlide.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login_slide_btn: onLoginSpaceClick(); break;
            case R.id.login_btn: onLoginClick(); break;
            case R.id.register_slide_btn: onRegisterClick(); break;
            case R.id.forgot_password_btn: onForgotPasswordClick(); break;

            default: break;
        }
    }

    private void onRegisterClick() {
        startActivity(new Intent(this, RegistrationFirstActivity.class));
    }

    private void onForgotPasswordClick() {
        startActivityForResult(new Intent(this, ForgotPasswordActivity.class), FORGOT_PASSWORD_REQUEST);
    }

    private void onLoginClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard before the request starts; the window token of any attached view
        // identifies the window.
        imm.hideSoftInputFromWindow(slideContainer.getWindowToken(), 0);


        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setName(inputLogin.getText().toString());
        loginRequest.setPassword(inputPass.getText().toString());

        // Runs before execute on every attempt, whether it comes from the button or from the
        // keyboard action.
        registrator.resetID(this);

        // Set explicitly on every attempt, since the same injected command instance is kept
        // between attempts.
        login.setSilent(false);
        login.execute(this, this, loginRequest);
    }

    private void onLoginSpaceClick() {
        panelExpanderUtil.expandWithNoScroll(slideContainer, slideSpace);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null || result.getResultCode() == null)
            return;

        String resultCode = result.getResultCode();

        if(resultCode.equals("PanelExpandComplete"))
            onPanelExpandComplete();
        else if(resultCode.equals("LoginComplete"))
            onLoginComplete();
    }

    private void onLoginComplete() {
        finish();
        // Resets the static flag shared through FinishableActivity before the next screen starts.
        FinishableActivity.setShouldBeFinished(false);
        // When isFirstLogin is true the wizard opens; otherwise the dashboard does.
        Class<?> activity = userManager.isFirstLogin()
                ? FirstLaunchWizardActivity.class
                : DashboardActivity.class;
        startActivity(new Intent(this, activity));
    }

    private void onPanelExpandComplete() {
        // If the panel cannot take focus, the keyboard is not forced open.
        if(!this.slideContainer.requestFocus()) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(slideContainer, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onError(String errorCode, Exception ex) {
    }

    @Override
    public void onBackPressed() {
        if(this.slideContainer.getVisibility() == View.VISIBLE)
            panelExpanderUtil.collapse(slideContainer);
        else super.onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event is null for IME actions, so the null check lets Done work without a key event,
        // while a hardware Enter works with any action id.
        if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                (actionId == EditorInfo.IME_ACTION_DONE)) {
            onLoginClick();
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still runs
        // after login starts.
        return false;
    }
}
