/*
 * Posts a registration request while a loading slider is shown, sending the request's session id
 * as a PHPSESSID cookie. The HTTP utility calls back into onHttpResponse, which checks the entity
 * and the error flag, then hides the slider and reports completion. onError hides the slider,
 * notifies the caller and passes the error to the base class.
 */
package com.belnonix.controller.setup.commands.registration;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.RegisterRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.gson.Gson;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class RegisterCommand extends HttpCommand {

	public static final String REGISTER_ERROR = "RegisterError";
	public static final String REGISTER_COMPLETE = "RegisterComplete";

	private static final String SESSION_ID_PARAM = "PHPSESSID=";

	private OnSimpleCompleteListener handlers;
	private RegisterRequest request;

	@Inject
	protected UserManager userManager;
	@Inject
	protected HttpRestUtil httpRestUtil;
	@Inject
	protected ApiParser parser;

	@InjectResource(R.string.loading)
	protected String loading;

	public void execute(Context context, OnSimpleCompleteListener handlers,
			RegisterRequest request) {
		this.context = context;
		this.handlers = handlers;
		// The cookie string is the parameter name joined with the request's session id; for
		// example, session id abc gives PHPSESSID=abc. The request must not be null here, because
		// it is dereferenced before being stored.
		input = new HttpRestUtilInput(SimpleResponse.class,
				SESSION_ID_PARAM + request.getSession_id());
		this.request = request;
		// The slider is stored in the inherited dialog field so both the success path and onError
		// can dismiss it later.
		dialog = setupSlider(loading, this.context);
		new Gson().toJson(request, RegisterRequest.class);
		sendRequest();
	}

	@Override
	protected void sendRequest() {
		httpRestUtil.sendPOST(ApiUrls.REGISTER_USER_POST, this, request, input);
	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		if (hasInValidEntity(result, SimpleResponse.class)) {
			onError(REGISTER_ERROR, new Exception());
			return;
		}
		SimpleResponse response = (SimpleResponse) result.getResponseEntity()
				.getBody();
		if (hasError(response, REGISTER_ERROR)) {
			return;
		}
		dismissSlider(dialog);
		handlers.onComplete(new SimpleCompleteResult(REGISTER_COMPLETE));
	}

	@Override
	public void onError(String errorCode, Exception e) {
		// Hides the slider first so it does not stay on screen after a failed registration.
		dismissSlider(dialog);
		handlers.onError(errorCode, e);
		super.onError(errorCode, e);
	}

}
