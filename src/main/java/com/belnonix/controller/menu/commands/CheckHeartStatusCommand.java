/*
 * Works out a contact's heart status, stores it on the RawContact and reports
 * CHECK_HEART_STATUS_COMPLETE to the listener. execute takes one of three paths. A status that is
 * already loaded completes at once. A non-friend gets a "yes" response built locally. Only a
 * friend triggers a POST, whose reply arrives in onHttpResponse. The local and network paths both
 * end in parseHeartResponse, and failures go through onError.
 */
package com.belnonix.controller.menu.commands;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.CheckHeartStatusResponse;
import com.belnonix.model.api.communication.SimpleProfilRequest;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.local.HeartStatus;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class CheckHeartStatusCommand extends HttpCommand {

	public static final String CHECK_HEART_STATUS_COMPLETE = "CheckHeartStatusComplete";
	public static final String CHECK_HEART_STATUS_ERROR = "CheckHeartStatusError";

	/**
	 * The reply's status string is matched exactly, case included, against these four values.
	 */
	private static final String FAKE_STATUS = "fake";
	private static final String NEVER_STATUS = "never";
	private static final String NO_STATUS = "no";
	private static final String YES_STATUS = "yes";
	private RawContact contact;
	@Inject
	protected ContactManager contactManager;
	private OnSimpleCompleteListener handlers;
	@Inject
	protected HttpRestUtil httpRestUtil;
	@Inject
	protected ApiParser parser;
	private SimpleProfilRequest request;
	@Inject
	protected UserManager userManager;

	public void execute(Context context, OnSimpleCompleteListener handlers, SimpleProfilRequest request,
	        RawContact contact) {
		this.context = context;
		this.handlers = handlers;
		// Built before the branch so that sendRequest already has the response type and the cookie
		// when the friend path needs them.
		this.input = new HttpRestUtilInput(CheckHeartStatusResponse.class,
		        userManager.getAuthenticationCookie());
		this.request = request;
		this.contact = contact;
		// Any state other than NOT_LOADED counts as cached, so the contact is left untouched and
		// no request is sent.
		if (contact.getHasHeart() != HeartStatus.NOT_LOADED) {
			handlers.onComplete(new SimpleCompleteResult(CHECK_HEART_STATUS_COMPLETE));
		} else if (!contactManager.isFriend(contact.getId())) {
			CheckHeartStatusResponse response = new CheckHeartStatusResponse();
			response.setStatus(YES_STATUS);
			parseHeartResponse(response);
		} else {
			sendRequest();
		}
	}

	@Override
	protected void sendRequest() {
		httpRestUtil.sendPOST(ApiUrls.CHECK_HEART_STATUS_POST, this, request, input);
	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		if (hasInValidEntity(result, CheckHeartStatusResponse.class)) {
			onError(CHECK_HEART_STATUS_ERROR, new Exception());
			return;
		}
		CheckHeartStatusResponse response = (CheckHeartStatusResponse) result.getResponseEntity()
		        .getBody();
		if (hasError(response, CHECK_HEART_STATUS_ERROR)) {
			return;
		}

		// contact is only assigned in execute, so a reply that arrives without a prior execute is
		// reported as an error instead of being mapped.
		if (contact == null) {
			onError(CHECK_HEART_STATUS_ERROR, new Exception());
			return;
		}

		parseHeartResponse(response);
	}

	private void parseHeartResponse(CheckHeartStatusResponse response) {
		String status = response.getStatus();
		// A status outside the four cases leaves the heart state unchanged, yet the listener still
		// receives the complete result.
		switch (status) {
		case YES_STATUS:
			contact.setHasHeart(HeartStatus.YES);
			break;
		case NEVER_STATUS:
			contact.setHasHeart(HeartStatus.NEVER);
			break;
		case NO_STATUS:
			contact.setHasHeart(HeartStatus.NO);
			break;
		case FAKE_STATUS:
			contact.setHasHeart(HeartStatus.FAKE);
			break;
		}

		handlers.onComplete(new SimpleCompleteResult(CHECK_HEART_STATUS_COMPLETE));
	}

	@Override
	public void onError(String resultCode, Exception exception) {
		// The listener is notified first, then the base class handles the error.
		handlers.onError(resultCode, exception);
		super.onError(resultCode, exception);
	}
}
