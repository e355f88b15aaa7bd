/*
 * Restores the saved login and password from shared preferences into the user manager. An empty
 * string is used for any value that was not stored, so the manager never receives null from here.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.core.managers.UserManager;
import com.google.inject.Inject;

import pl.welrovia.vautils.local.SharedPreferencesUtil;

public class LoadUserCredentialsCommand {
	
	@Inject
	protected SharedPreferencesUtil sharedPreferencesUtil;
	@Inject
	protected UserManager userManager;

	public void execute(Context context) {
		
		String login = sharedPreferencesUtil.loadString(UserManager.USER_LOGIN, context);
		login = login == null ? "" : login;
		userManager.setLogin(login);
		
		String pass = sharedPreferencesUtil.loadString(UserManager.USER_PASS, context);
		pass = pass == null ? "" : pass;
		userManager.setPassword(pass);
	}
}
