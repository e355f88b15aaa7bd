/*
 * Posts a forgot-password request while a loading slider is shown. On success it hides the slider,
 * shows a long toast with the success text and reports completion to the caller. The request and
 * slider dialog are held in fields because sendRequest and the response and error callbacks run
 * after execute returns. Errors also hide the slider before notifying the caller and the base
 * class.
 */
package com.belnonix.controller.setup.commands.registration;

import android.content.Context;
import android.widget.Toast;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.ForgotPasswordRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class ForgotPasswordCommand extends HttpCommand {

	public static final String FORGOT_PASSWORD_ERROR = "PasswordForgotError";
	public static final String FORGOT_PASSWORD_COMPLETE = "PasswordForgotComplete";

	private OnSimpleCompleteListener handlers;
	private ForgotPasswordRequest request;

	@Inject
	protected UserManager userManager;
	@Inject
	protected HttpRestUtil httpRestUtil;
	@Inject
	protected ApiParser parser;

	@InjectResource(R.string.loading)
	protected String loading;
	@InjectResource(R.string.forgot_password_success)
	protected String success;

	public void execute(Context context, OnSimpleCompleteListener handlers,
			ForgotPasswordRequest request) {
		this.context = context;
		this.handlers = handlers;
		input = new HttpRestUtilInput(SimpleResponse.class,
				new String());
		this.request = request;
		// The slider is created before sending so it is on screen while the request is pending.
		// The success path and onError both dismiss it.
		dialog = setupSlider(loading, context);
		sendRequest();
	}

	@Override
	protected void sendRequest() {
		httpRestUtil.sendPOST(ApiUrls.FORGOT_PASSWORD_POST, this, request,
				input);
	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		if (hasInValidEntity(result, SimpleResponse.class)) {
			onError(FORGOT_PASSWORD_ERROR, new Exception());
			return;
		}
		SimpleResponse response = (SimpleResponse) result.getResponseEntity()
				.getBody();
		if (hasError(response, FORGOT_PASSWORD_ERROR)) {
			return;
		}
		// Reached only when the response passed both the entity check and the hasError check.
		dismissSlider(dialog);
		Toast.makeText(context, success, Toast.LENGTH_LONG).show();
		handlers.onComplete(new SimpleCompleteResult(FORGOT_PASSWORD_COMPLETE));
	}

	@Override
	public void onError(String errorCode, Exception e) {
		dismissSlider(dialog);
		handlers.onError(errorCode, e);
		super.onError(errorCode, e);
	}

}
