/*
 * Finds out whether a contact is a friend or has a pending invitation, and stores the answer on
 * the RawContact itself. execute finishes at once, without a request, when the contact is already
 * a friend or its invitation status has been loaded. Otherwise it posts the contact request with a
 * cookie-authenticated input. The response's state sets the contact's friend flag and invitation
 * status. After that the status is no longer NOT_LOADED, so later checks of the same contact skip
 * the network. No loading slider is shown.
 */
package com.belnonix.controller.contacts.commands;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.CheckInvitationStatusResponse;
import com.belnonix.model.api.communication.SimpleContactRequest;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.local.FriendInvitationStatus;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class CheckInvitationStatusCommand extends HttpCommand {
	public static final String CHECK_INVITATION_STATUS_ERROR = "CheckInvitationStatusError";
	public static final String CHECK_INVITATION_STATUS_COMPLETE = "CheckInvitationStatusComplete";

	@Inject
	protected UserManager userManager;
	@Inject
	protected ContactManager contactManager;
	@Inject
	protected HttpRestUtil httpRestUtil;
	@Inject
	protected ApiParser parser;

	private SimpleContactRequest request;
	private OnSimpleCompleteListener handlers;
	/**
	 * Receives the answer in place; the completion itself carries only a result code.
	 */
	private RawContact contact;

	public void execute(Context context, OnSimpleCompleteListener handlers, SimpleContactRequest request, RawContact contact) {
		this.context = context;
		this.handlers = handlers;
		input = new HttpRestUtilInput(CheckInvitationStatusResponse.class, userManager.getAuthenticationCookie());
		this.request = request;
		this.contact = contact;

		// The contact is dereferenced here, so it must not be null. In this case the completion is
		// delivered synchronously, inside execute.
		if (contact.isFriend() || contact.getWasInviteSent() != FriendInvitationStatus.NOT_LOADED) {
			this.handlers.onComplete(new SimpleCompleteResult(CHECK_INVITATION_STATUS_COMPLETE));
		} else {
			sendRequest();
		}
	}

	@Override
	protected void sendRequest() {
		httpRestUtil.sendPOST(ApiUrls.CHECK_INVITATION_STATUS_POST, this, request, input);
	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		// A missing or wrongly typed body is reported as CHECK_INVITATION_STATUS_ERROR; a body
		// that reports an error stops at the next check.
		if (hasInValidEntity(result, CheckInvitationStatusResponse.class)) {
			onError(CHECK_INVITATION_STATUS_ERROR, new Exception());

			return;
		}
		CheckInvitationStatusResponse body = (CheckInvitationStatusResponse) result.getResponseEntity().getBody();

		if (hasError(body, CHECK_INVITATION_STATUS_ERROR)) {
			return;
		}

		if (contact == null) {
			onError(CHECK_INVITATION_STATUS_ERROR, new Exception());
		} else {

			// "yes" sets friend with status NOT_SEND, "no" sets not a friend with NOT_SEND, and
			// "send" sets not a friend with SEND. Any other state leaves the contact unchanged,
			// with status still NOT_LOADED, yet still reports completion, so the next execute
			// sends the request again.
			switch (body.getState()) {
			case "yes":
				contact.setFriend(true);
				contact.setWasInviteSent(FriendInvitationStatus.NOT_SEND);
				break;
			case "no":
				contact.setFriend(false);
				contact.setWasInviteSent(FriendInvitationStatus.NOT_SEND);
				break;
			case "send":
				contact.setFriend(false);
				contact.setWasInviteSent(FriendInvitationStatus.SEND);
				break;
			}
			handlers.onComplete(new SimpleCompleteResult(CHECK_INVITATION_STATUS_COMPLETE));
		}
	}

	@Override
	public void onError(String result, Exception ex) {
		handlers.onError(result, ex);
		super.onError(result, ex);
	}
}
