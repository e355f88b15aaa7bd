/*
 * Runs three loads in a fixed order: contacts, then messages, then dashboard data. It passes
 * itself as the listener to each load and starts the next one from onComplete when the previous
 * one's completion code arrives. After the dashboard step it reports its own completion code to
 * the caller's handlers. A null result or code is reported as an error and shown as the loading
 * error text.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.LoadCommand;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;

public class LoadSocialDataCommand extends LoadCommand implements
		OnSimpleCompleteListener {

	public static final String LOAD_SOCIAL_DATA_ERROR = "LoadSocialDataError";
	public static final String LOAD_SOCIAL_DATA_COMPLETE = "LoadSocialDataComplete";
	
	@Inject
	protected LoadContactsCommand loadContacts;
	@Inject
	protected LoadMessagesCommand loadMessages;
	@Inject
	protected LoadDashboardDataCommand loadDashboardData;

	@InjectResource(R.string.loading_error)
	protected String errorText;

	private Context context;
	private OnSimpleCompleteListener handlers;

	public void execute(Context context, OnSimpleCompleteListener handlers) {
		this.context = context;
		this.handlers = handlers;
		loadContacts.execute(context, this);
	}

	@Override
	public void onComplete(SimpleCompleteResult result) {
		if (result != null && result.getResultCode() != null) {
			// Result codes not listed here match no case and start nothing further.
			switch (result.getResultCode()) {
			case "LoadContactsComplete":
				loadMessages.execute(context, this);
				break;
			case "MessagesLoadComplete":
				loadDashboardData.execute(context, this);
				break;
			case "DashboardLoadComplete":
				handlers.onComplete(new SimpleCompleteResult(
						LOAD_SOCIAL_DATA_COMPLETE));
			}
		} else {
			onError(LOAD_SOCIAL_DATA_ERROR, new Exception());
		}
	}

	@Override
	public void onError(String errorCode, Exception e) {
		handlers.onError(errorCode, e);
		showErrorMsg(errorText, e, context);
	}
}
