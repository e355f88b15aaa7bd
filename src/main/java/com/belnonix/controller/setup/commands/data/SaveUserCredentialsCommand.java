/*
 * Stores a login request's name and password in shared preferences and mirrors both into the user
 * manager. It uses the same keys the credentials loader reads back.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.communication.LoginRequest;
import com.google.inject.Inject;

import pl.welrovia.vautils.local.SharedPreferencesUtil;

public class SaveUserCredentialsCommand {
	
	@Inject
	protected SharedPreferencesUtil sharedPreferencesUtil;
	@Inject
	protected UserManager userManager;

	public void execute(Context context, LoginRequest request) {
		// Nothing is written unless both name and password are present, so a partial request never
		// leaves only one of the pair saved.
		if (request == null || request.getName() == null
				|| request.getPassword() == null) {
			return;
		}
		sharedPreferencesUtil.savePreference(UserManager.USER_LOGIN,
				request.getName(), context);
		userManager.setLogin(request.getName());
		sharedPreferencesUtil.savePreference(UserManager.USER_PASS,
				request.getPassword(), context);
		userManager.setPassword(request.getPassword());
	}
}
