/*
 * Blocks a contact on the server, reloads the social data and then confirms with a dialog that
 * names the blocked user. execute stores the listener and request, builds a cookie-authenticated
 * input that expects a SimpleResponse, shows the loading slider and posts to the block URL. A
 * valid response starts LoadSocialDataCommand with this command as its listener. Its
 * "LoadSocialDataComplete" code leads to onUploadComplete, which closes the slider, shows the
 * message and reports BLOCK_USER_COMPLETE. Errors caught here close the slider and go to the
 * caller through onError.
 */
package com.belnonix.controller.contacts.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadSocialDataCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.SimpleContactRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class BlockUserCommand extends HttpCommand {
	public static final String BLOCK_USER_ERROR = "BlockUserError";
	public static final String BLOCK_USER_COMPLETE = "BlockUserComplete";

	@Inject
	protected UserManager userManager;
	@Inject
	protected ContactManager contactManager;
	@Inject
	protected LoadSocialDataCommand loadSocialData;
	@Inject
	protected DialogUtil dialogUtil;
	@Inject
	protected HttpRestUtil httpRestUtil;
	@Inject
	protected ApiParser parser;
	@InjectResource(R.string.loading)
	protected String loading;
	@InjectResource(R.string.ok)
	protected String ok;
	@InjectResource(R.string.block_complete_default)
	protected String blockCompleteDefault;
	@InjectResource(R.string.block_complete_text)
	protected String blockComplete;

	/**
	 * After the reload, its contact id is used to look up the blocked user's name.
	 */
	private SimpleContactRequest request;
	private OnSimpleCompleteListener handlers;

	public void execute(Context context, OnSimpleCompleteListener handlers, SimpleContactRequest request) {
		this.context = context;
		this.handlers = handlers;
		input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
		this.request = request;

		dialog = setupSlider(loading, this.context);
		sendRequest();
	}

	@Override
	protected void sendRequest() {
		httpRestUtil.sendPOST(ApiUrls.BLOCK_USER_POST, this, request, input);
	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		// A missing or wrongly typed body is reported as BLOCK_USER_ERROR with a bare exception; a
		// body that reports an error stops at the next check.
		if (hasInValidEntity(result, SimpleResponse.class)) {
			onError(BLOCK_USER_ERROR, new Exception());

			return;
		}
		SimpleResponse body = (SimpleResponse) result.getResponseEntity().getBody();

		if (hasError(body, BLOCK_USER_ERROR)) {
			return;
		}

		// The reload runs before the confirmation, so the name comes from refreshed contact data.
		loadSocialData.execute(context, this);
	}

	@Override
	protected void onOtherResponse(SimpleCompleteResult result) {

		// Only the exact code "LoadSocialDataComplete" finishes the command; other codes go to the
		// base class.
		switch (result.getResultCode()) {
		case "LoadSocialDataComplete":
			onUploadComplete();
			break;
		default:
			super.onOtherResponse(result);
			break;
		}
	}

	private void onUploadComplete() {
		dismissSlider(this.dialog);
		// Keeps the default text when the contact is not found or has no name. Otherwise "#USER#"
		// in the text is replaced, so a text "#USER# is blocked" with the name "Ann" becomes "Ann
		// is blocked".
		String message = blockCompleteDefault;
		RawContact blocked = contactManager.getContactById(request.getContact_id());

		if (blocked != null && blocked.getName() != null && !blocked.getName().isEmpty()) {
			message = blockComplete.replace("#USER#", blocked.getName());
		}

		// The dialog has an empty title and is shown before handlers is notified.
		dialogUtil.showSimpleDialog(context, "", message, ok);

		handlers.onComplete(new SimpleCompleteResult(BLOCK_USER_COMPLETE));
	}

	@Override
	public void onError(String result, Exception ex) {
		// Closes the slider first, then forwards the error to the caller and to the base class.
		dismissSlider(dialog);
		handlers.onError(result, ex);
		super.onError(result, ex);
	}
}
