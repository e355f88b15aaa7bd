/*
 * Marks a contact as a favorite on the server, then reloads the favorites list before reporting
 * success. execute stores the listener and request, builds a cookie-authenticated input that
 * expects a SimpleResponse, shows the loading slider and posts to the favorite URL. A valid
 * response starts LoadFavoritesCommand with this command as its listener. Its
 * "FavoritesLoadComplete" code closes the slider and reports DECLARE_FAVORITE_COMPLETE. Errors
 * caught here close the slider and go to the caller.
 */
package com.belnonix.controller.contacts.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadFavoritesCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.SimpleContactRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class DeclareFavoriteCommand extends HttpCommand {
	public static final String DECLARE_FAVORITE_ERROR = "DeclareFavoriteError";
	public static final String DECLARE_FAVORITE_COMPLETE = "DeclareFavoriteComplete";

	@Inject
	protected UserManager userManager;
	@Inject
	protected LoadFavoritesCommand loadFavorites;
	@Inject
	protected DialogUtil dialogUtil;
	@Inject
	protected HttpRestUtil httpRestUtil;
	@Inject
	protected ApiParser parser;
	@InjectResource(R.string.loading)
	protected String loading;

	private SimpleContactRequest request;
	private OnSimpleCompleteListener handlers;

	public void execute(Context context, OnSimpleCompleteListener handlers, SimpleContactRequest request) {
		this.context = context;
		this.handlers = handlers;
		input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
		this.request = request;

		dialog = setupSlider(loading, this.context);
		// sendRequest reads request and input, so both are set before it runs.
		sendRequest();
	}

	@Override
	protected void sendRequest() {
		httpRestUtil.sendPOST(ApiUrls.DECLARE_FAVORITE_POST, this, request, input);
	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		// A missing or wrongly typed body is reported as DECLARE_FAVORITE_ERROR with a bare
		// exception; a body that reports an error stops without reloading.
		if (hasInValidEntity(result, SimpleResponse.class)) {
			onError(DECLARE_FAVORITE_ERROR, new Exception());

			return;
		}
		SimpleResponse body = (SimpleResponse) result.getResponseEntity().getBody();

		if (hasError(body, DECLARE_FAVORITE_ERROR)) {
			return;
		}

		// The reload reports back to this command, so success is announced only once the favorites
		// list is current.
		loadFavorites.execute(context, this);
	}

	@Override
	protected void onOtherResponse(SimpleCompleteResult result) {

		// Only the exact code "FavoritesLoadComplete" finishes the command; other codes go to the
		// base class.
		switch (result.getResultCode()) {
		case "FavoritesLoadComplete":
			onUploadComplete();
			break;
		default:
			super.onOtherResponse(result);
			break;
		}
	}

	private void onUploadComplete() {
		dismissSlider(dialog);
		handlers.onComplete(new SimpleCompleteResult(DECLARE_FAVORITE_COMPLETE));
	}

	@Override
	public void onError(String result, Exception ex) {
		// Closes the slider first, then forwards the error to the caller and to the base class.
		dismissSlider(dialog);
		handlers.onError(result, ex);
		super.onError(result, ex);
	}
}
