/*
 * Posts a dialog message to a URL the caller chooses while a loading slider is shown, then reloads
 * the user's coins before it reports success. A valid reply with no error starts GetCoinsCommand,
 * with this command as its listener. Only the "CoinsLoadComplete" result hides the slider and
 * sends SEND_MESSAGE_COMPLETE to the caller. Errors reaching onError hide the slider and are
 * passed on to the caller.
 */
package com.belnonix.controller.menu.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.controller.buycoins.commands.GetCoinsCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.communication.SendingDialogRequest;
import com.belnonix.model.api.communication.SimpleResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

public class SendContactMessageCommand extends HttpCommand {

	public static final String SEND_MESSAGE_COMPLETE = "SendMessageComplete";
	public static final String SEND_MESSAGE_ERROR = "SendMessageError";
	@Inject
	protected ContactManager contactManager;
	@Inject
	protected GetCoinsCommand getCoins;
	private OnSimpleCompleteListener handlers;
	@Inject
	protected HttpRestUtil httpRestUtil;
	@InjectResource(R.string.loading)
	protected String loading;
	@Inject
	protected ApiParser parser;
	private SendingDialogRequest request;
	/**
	 * The endpoint comes with each execute call, so one command can post to whichever message
	 * route the caller passes.
	 */
	private String url;

	@Inject
	protected UserManager userManager;

	public void execute(Context context, OnSimpleCompleteListener handlers,
	        SendingDialogRequest request, String url) {
		this.context = context;
		this.handlers = handlers;
		this.input = new HttpRestUtilInput(SimpleResponse.class, userManager.getAuthenticationCookie());
		this.request = request;
		this.url = url;
		// The slider is kept in the inherited dialog field so that onOtherResponse and onError can
		// dismiss it later.
		dialog = setupSlider(loading, context);
		sendRequest();

	}

	@Override
	protected void sendRequest() {
		httpRestUtil.sendPOST(url, this, request, input);

	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		if (hasInValidEntity(result, SimpleResponse.class)) {
			onError(SEND_MESSAGE_ERROR, new Exception());
			return;
		}
		SimpleResponse response = (SimpleResponse) result.getResponseEntity().getBody();
		if (hasError(response, SEND_MESSAGE_ERROR)) {
			return;
		}
		// Success is not reported here: the coin balance is reloaded first, and completion waits
		// for that command's result.
		getCoins.execute(context, this);
	}

	@Override
	protected void onOtherResponse(SimpleCompleteResult result) {

		switch (result.getResultCode()) {
		case "CoinsLoadComplete":
			dismissSlider(dialog);
			handlers.onComplete(new SimpleCompleteResult(SEND_MESSAGE_COMPLETE));
			break;
		default:
			// Other results go to the base class, and this method does not dismiss the slider for
			// them.
			super.onOtherResponse(result);
		}
	}

	@Override
	public void onError(String resultCode, Exception exception) {
		handlers.onError(resultCode, exception);
		// The slider is dismissed after the caller is told, so the caller's error handling runs
		// while it is still shown.
		dismissSlider(dialog);
		super.onError(resultCode, exception);
	}
}
