/*
 * Downloads the list of profile visitors with an authenticated GET and hands them to the contact
 * manager. After the response passes the entity and error checks, each non-null visitor is flagged
 * as a visitor and collected. The whole list is then added in one call before completion is
 * reported to the caller. Failures are reported to the caller's handlers first and then to the
 * base class.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.VisitorsResponse;
import com.belnonix.model.api.raw.RawContact;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class LoadVisitorsCommand extends HttpCommand {

	public static final String VISITORS_LOAD_ERROR = "VisitorsLoadError";
	public static final String VISITORS_LOAD_COMPLETE = "VisitorsLoadComplete";

	private OnSimpleCompleteListener handlers;

	@Inject
	protected UserManager userManager;
	@Inject
	protected HttpRestUtil httpRestUtil;
	@Inject
	protected ContactManager contactManager;

	public void execute(Context context, OnSimpleCompleteListener handlers) {
		this.context = context;
		this.handlers = handlers;
		input = new HttpRestUtilInput(VisitorsResponse.class,
				userManager.getAuthenticationCookie());
		sendRequest();
	}

	@Override
	protected void sendRequest() {
		httpRestUtil.sendGET(ApiUrls.VISITORS_GET, this, input);
	}

	@Override
	protected void onHttpResponse(HttpRestResult result) {
		if (hasInValidEntity(result, VisitorsResponse.class)) {
			onError(VISITORS_LOAD_ERROR, new Exception());
			return;
		}
		VisitorsResponse response = (VisitorsResponse) result
				.getResponseEntity().getBody();
		if (hasError(response, VISITORS_LOAD_ERROR)) {
			return;
		}
		// A missing visitor list is treated as success with nothing to add, so the contact manager
		// is left untouched.
		if (response.getVisitors() == null) {
			handlers.onComplete(new SimpleCompleteResult(VISITORS_LOAD_COMPLETE));
			return;
		}
		// Null entries are skipped, so a list of [a, null, b] adds two contacts, both marked as
		// visitors. An empty list still calls addVisitors, with an empty list.
		List<RawContact> contacts = new ArrayList<RawContact>();
		for (RawContact visitor : response.getVisitors()) {
			if (visitor == null) {
				continue;
			}
			visitor.setVisitor(true);
			contacts.add(visitor);
		}
		contactManager.addVisitors(contacts);
		handlers.onComplete(new SimpleCompleteResult(VISITORS_LOAD_COMPLETE));
	}

	@Override
	public void onError(String errorCode, Exception e) {
		handlers.onError(errorCode, e);
		super.onError(errorCode, e);
	}

}
