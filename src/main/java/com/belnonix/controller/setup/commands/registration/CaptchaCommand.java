/*
 * Fetches a captcha in two asynchronous steps. An authenticated GET returns form data with the
 * image path, then a BitmapLoader downloads that image from the REST server and reports back
 * through onOtherResponse. The parsed response is kept in a field between the steps, because the
 * final result pairs the downloaded bitmap with the response's session id. Each failure path
 * notifies the caller's handlers before passing the error to the base class.
 */
package com.belnonix.controller.setup.commands.registration;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.CaptchaResponse;
import com.belnonix.model.results.BitmapResult;
import com.belnonix.model.results.BitmapWithTextResult;
import com.belnonix.utils.network.BitmapLoader;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class CaptchaCommand extends HttpCommand {

	public static final String CAPTCHA_ERROR = "CaptchaError";
	public static final String CAPTCHA_COMPLETE = "CaptchaComplete";

	private OnSimpleCompleteListener handlers;

	/**
	 * Set in onHttpResponse and read in onBitmapLoadComplete, so it must be filled before the
	 * bitmap arrives.
	 */
	private CaptchaResponse response;

	@Inject
	protected UserManager userManager;
	@Inject
	protected HttpRestUtil httpRestUtil;
	@Inject
	protected ApiParser parser;

	public void execute(Context context, OnSimpleCompleteListener handlers) {
		this.context = context;
		this.handlers = handlers;
		input = new HttpRestUtilInput(CaptchaResponse.class,
				userManager.getAuthenticationCookie());
		sendRequest();
	}

	@Override
	protected void sendRequest() {
		httpRestUtil.sendGET(ApiUrls.CAPTCHA_GET, this, input);
	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		if (hasInValidEntity(result, CaptchaResponse.class)) {
			onError(CAPTCHA_ERROR, new Exception());
			return;
		}
		response = (CaptchaResponse) result.getResponseEntity().getBody();
		if (hasError(response, CAPTCHA_ERROR)) {
			return;
		}
		if (response.getFormdata() == null) {
			onError(CAPTCHA_ERROR, new Exception());
			return;
		}
		String path = response.getFormdata().getCapturefile();
		// Strips one leading slash so the path is appended to the server base as a relative part.
		// For example, "/captcha/a.png" becomes "captcha/a.png".
		if (path != null && path.startsWith("/")) {
			path = path.substring(1);
		}
        new BitmapLoader(context, this, 0).execute(ApiUrls.getRestServer() + path);
	}

	@Override
	protected void onOtherResponse(SimpleCompleteResult result) {
		// Only the bitmap loader's completion is handled here; any other code goes to the base
		// class.
		switch (result.getResultCode()) {
		case "BitmapLoadComplete":
			onBitmapLoadComplete(result);
			break;
		default:
			super.onOtherResponse(result);
			break;
		}
	}

	private void onBitmapLoadComplete(SimpleCompleteResult result) {
		// A completion code without a BitmapResult payload is treated as a captcha failure.
		if (!(result instanceof BitmapResult)) {
			onError(CAPTCHA_ERROR, new Exception());
			return;
		}
		BitmapResult bitmapResult = (BitmapResult) result;
		handlers.onComplete(new BitmapWithTextResult(CAPTCHA_COMPLETE,
				bitmapResult.getBitmap(), response.getSession_id()));
	}

	@Override
	public void onError(String errorCode, Exception e) {
		handlers.onError(errorCode, e);
		super.onError(errorCode, e);
	}

}
