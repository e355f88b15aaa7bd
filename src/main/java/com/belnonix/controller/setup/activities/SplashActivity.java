/*
 * Decides where the app goes on launch. If a session is still live (an active PushableActivity
 * plus a stored login and password), it goes straight to routing. Otherwise it runs
 * AutoLoginCommand with data loading and waits for its callback. Routing opens a chat when the
 * launch intent carries a push contact id and this is not the first login, the first-launch wizard
 * on a first login, and the dashboard in other cases. A missing or failed auto-login result sends
 * the user to LoginActivity, and each route finishes this activity before starting the next with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.belnonix.controller.setup.activities;

import android.content.Intent;
import android.os.Bundle;

import com.belnonix.R;
import com.belnonix.controller.PushableActivity;
import com.belnonix.controller.dashboard.activities.DashboardActivity;
import com.belnonix.controller.dashboard.activities.FirstLaunchWizardActivity;
import com.belnonix.controller.messages.activities.ChatActivity;
import com.belnonix.controller.setup.commands.authentication.AutoLoginCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.Message;
import com.belnonix.model.api.raw.RawContact;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.activity.RoboActivity;

public class SplashActivity extends RoboActivity implements OnSimpleCompleteListener {

    //region Attributes

    public static final String PUSH_MESSAGE_CONTACT_ID = "PushMessageContactId";
    @Inject
    protected UserManager userManager;
    @Inject
    protected ContactManager contactManager;
    @Inject
    protected AutoLoginCommand autoLogin;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        setup();
    }

    private void setup() {
        if (isAppOpened()) {
            onAutoLoginComplete();
        } else {
            // Data loading is requested so that LoginCommand chains the data load and the
            // registration id send before reporting completion back here.
            autoLogin.setWithDataLoad(true);
            autoLogin.execute(this, this);
        }
    }

    private boolean isAppOpened() {
        return PushableActivity.isActive() && userManager.getLogin() != null && userManager.getPassword() != null;
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A null result or a null result code is treated as a failed auto-login.
        if (result == null || result.getResultCode() == null) {
            redirectToActivity(LoginActivity.class);
            return;
        }

        if (result.getResultCode().equals(AutoLoginCommand.AUTO_LOGIN_COMPLETE)) {
            onAutoLoginComplete();
        } else {
            redirectToActivity(LoginActivity.class);
        }
    }

    private void onAutoLoginComplete() {
        RawContact pushContact = getContactFromExtra();

        // A push contact is ignored on a first login, so the wizard runs before any chat can open.
        if (pushContact != null && !userManager.isFirstLogin()){
            redirectToActivity(ChatActivity.class, pushContact);
        } else {

            Class redirectClass = userManager.isFirstLogin() ? FirstLaunchWizardActivity.class :DashboardActivity.class;
            redirectToActivity(redirectClass);
        }
    }

    /**
     * Resolves the push contact id from the launch intent. A known contact is returned as is.
     * Otherwise a placeholder contact is built from a message by that sender, using its name and
     * picture. The result is null when the intent has no id or neither lookup finds anything.
     */
    private RawContact getContactFromExtra() {
        String contactId = null;
        if(getIntent() != null) {
            contactId = getIntent().getStringExtra(PUSH_MESSAGE_CONTACT_ID);
        }

        if(contactId == null) {
            return null;
        }

        RawContact contact = contactManager.getContactByIdAnywhere(contactId);
        if(contact != null) {
            return contact;
        }

        Message message = contactManager.getMessageBySenderId(contactId);
        if(message == null) {
            return null;
        }

        contact = new RawContact();
        contact.setId(contactId);
        contact.setName(message.getName());
        contact.setProfilpic(message.getPicture());

        return contact;
    }

    private void redirectToActivity(Class redirectClass, RawContact contact) {
        // Finishing before starting the target means Back does not return to the splash.
        finish();

        Intent intent = new Intent(this, redirectClass);
        // The extra keys are ChatActivity's, the only target given a contact.
        intent.putExtra(ChatActivity.CURRENT_FRIENDS_ID, contact.getId());
        intent.putExtra(ChatActivity.CURRENT_FRIENDS_AVATAR, contact.getProfilpic());
        intent.putExtra(ChatActivity.TITLE, contact.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void redirectToActivity(Class redirectClass) {
        finish();

        Intent intent = new Intent(this, redirectClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onError(String errorCode, Exception ex) {
        // AutoLoginCommand calls this just before it starts LoginActivity itself, so the splash
        // only needs to close here.
        finish();
    }
}
