/*
 * With no stored login, the splash screen must start the login screen and close itself.
 */
package com.belnonix.controller.setup;

import android.content.Intent;

import com.belnonix.ServerTestCase;
import com.belnonix.controller.setup.activities.LoginActivity;
import com.belnonix.controller.setup.activities.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends ServerTestCase {

    @Test
    public void withoutStoredCredentialsTheSplashOpensTheLogin() {
        SplashActivity splash = start(SplashActivity.class, new Intent());

        // The splash only asks for the next screen; this waits until it has.
        Intent next = waitForStartedActivity(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
