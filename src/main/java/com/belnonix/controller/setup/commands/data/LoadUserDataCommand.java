/*
 * Fetches the user profile with a GET carrying the stored authentication cookie and copies its
 * parts into the user manager: user, statistics, profile picture, credits and first-login flag.
 * The HTTP utility calls back into onHttpResponse. An invalid entity or a true hasError check
 * stops processing before anything is stored, so only a full pass reaches the caller's onComplete.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.ProfilePicture;
import com.belnonix.model.api.communication.UserProfileResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class LoadUserDataCommand extends HttpCommand {

	public static final String USER_LOAD_ERROR = "UserLoadError";
	public static final String USER_LOAD_COMPLETE = "UserLoadComplete";

	private OnSimpleCompleteListener handlers;

	@Inject
	protected UserManager userManager;
	@Inject
	protected ApiParser parser;
	@Inject
	protected HttpRestUtil httpRestUtil;

	public void execute(Context context, OnSimpleCompleteListener handlers) {
		this.context = context;
		this.handlers = handlers;
		// The input names the class to parse the body into and carries the cookie. sendRequest
		// reads it from the inherited field, so it must be set before sending.
		input = new HttpRestUtilInput(UserProfileResponse.class,
				userManager.getAuthenticationCookie());
		sendRequest();
	}

	@Override
	protected void sendRequest() {
		httpRestUtil.sendGET(ApiUrls.USER_PROFILE_GET, this, input);
	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		if (hasInValidEntity(result, UserProfileResponse.class)) {
			onError(USER_LOAD_ERROR, new Exception());
			return;
		}
		UserProfileResponse response = (UserProfileResponse) result
				.getResponseEntity().getBody();
		if (hasError(response, USER_LOAD_ERROR)) {
			return;
		}
		userManager.setUser(response.getUser());
		userManager.setStatistics(response.getStatistics());
		userManager.setProfilePicture(getProfilePicture(response));
		// Credits arrive in a form the parser converts to an int before they are stored.
		userManager.setCredits(parser.string2int(response.getCredits()));
		userManager.setFirstLogin(response.isFirstLogin());
		handlers.onComplete(new SimpleCompleteResult(USER_LOAD_COMPLETE));
	}

	/**
	 * Picks the profilpic field first, then the pictures field. Otherwise it returns an empty
	 * ProfilePicture, so the manager never gets null from this path.
	 */
	private ProfilePicture getProfilePicture(UserProfileResponse response) {
		if (response.getProfilpic() != null) {
			return response.getProfilpic();
		}
		if (response.getPictures() != null) {
			return response.getPictures();
		}
		return new ProfilePicture();
	}

	@Override
	public void onError(String errorCode, Exception e) {
		handlers.onError(errorCode, e);
		super.onError(errorCode, e);
	}
}
