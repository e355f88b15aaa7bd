/*
 * Sends one answer to a friend invitation, then refreshes the friends list before reporting
 * success. execute stores the listener and request, builds a cookie-authenticated input that
 * expects a SimpleResponse, shows the loading slider and posts to the accept or decline URL. A
 * valid response starts LoadFriendsCommand with this command as its listener. Its completion
 * arrives in onOtherResponse, which closes the slider and reports INVITE_FRIEND_COMPLETE. Failures
 * caught here go through onError, which also closes the slider before telling the caller.
 */
package com.belnonix.controller.contacts.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.setup.commands.data.LoadFriendsCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.model.api.communication.SimpleSendToRequest;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

/**
 * Accepts or declines a friend invitation, then reloads friends.
 */
public class AcceptDeclineFriendCommand extends HttpCommand {
	public static final String INVITE_FRIEND_ERROR = "InviteFriendError";
	public static final String INVITE_FRIEND_COMPLETE = "InviteFriendComplete";

	@Inject
	protected UserManager userManager;
	@Inject
	protected LoadFriendsCommand loadFriends;
	@Inject
	protected DialogUtil dialogUtil;
	@Inject
	protected HttpRestUtil httpRestUtil;
	@Inject
	protected ApiParser parser;
	@InjectResource(R.string.loading)
	protected String loading;
	@InjectResource(R.string.yes)
	protected String yes;
	@InjectResource(R.string.no)
	protected String no;
	@InjectResource(R.string.confirm_freund_deletion)
	protected String confirm;

	private SimpleSendToRequest request;
	private OnSimpleCompleteListener handlers;
	/**
	 * True posts to the accept URL; false posts to the decline URL.
	 */
	private boolean wasAccepted;

	public void execute(Context context, OnSimpleCompleteListener handlers, SimpleSendToRequest request, boolean wasAccepted) {
		this.context = context;
		this.handlers = handlers;
		input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
		this.request = request;
		this.wasAccepted = wasAccepted;

		dialog = setupSlider(loading, this.context);
		// sendRequest reads request, input and wasAccepted, so all three are set first.
		sendRequest();
	}

	@Override
	protected void sendRequest() {
		String url = (wasAccepted) ? ApiUrls.ACCEPT_FRIEND_POST : ApiUrls.DECLINE_FRIEND_POST;
		httpRestUtil.sendPOST(url, this, request, input);
	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		// A missing or wrongly typed body is reported as INVITE_FRIEND_ERROR with a bare
		// exception.
		if (hasInValidEntity(result, SimpleResponse.class)) {
			onError(INVITE_FRIEND_ERROR, new Exception());

			return;
		}
		SimpleResponse body = (SimpleResponse) result.getResponseEntity().getBody();

		// A body that reports an error stops here without reloading friends.
		if (hasError(body, INVITE_FRIEND_ERROR)) {
			return;
		}

		// Passing this command as the listener routes the reload's result back into
		// onOtherResponse.
		loadFriends.execute(context, this);
	}

	@Override
	protected void onOtherResponse(SimpleCompleteResult result) {

		// Only the exact code "FriendsLoadComplete" finishes the command; any other code goes to
		// the base class.
		switch (result.getResultCode()) {
		case "FriendsLoadComplete":
			onUploadComplete();
			break;
		default:
			super.onOtherResponse(result);
			break;
		}
	}

	private void onUploadComplete() {
		dismissSlider(dialog);
		handlers.onComplete(new SimpleCompleteResult(INVITE_FRIEND_COMPLETE));
	}

	@Override
	public void onError(String result, Exception ex) {
		dismissSlider(dialog);
		handlers.onError(result, ex);
		super.onError(result, ex);
	}
}
