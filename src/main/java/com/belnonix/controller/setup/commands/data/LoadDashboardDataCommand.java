/*
 * Loads dashboard data with an authenticated GET and stores the whole response in ContactManager.
 * It then runs LoadVisitorsCommand with itself as listener. It reports DASHBOARD_LOAD_COMPLETE
 * only after the visitors step answers "VisitorsLoadComplete", so completion depends on two
 * requests in sequence. Errors in the dashboard request go to the listener from execute as
 * DASHBOARD_LOAD_ERROR.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.DashboardResponse;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

public class LoadDashboardDataCommand extends HttpCommand {

    public static final String DASHBOARD_LOAD_COMPLETE  = "DashboardLoadComplete";
    public static final String DASHBOARD_LOAD_ERROR     = "DashboardLoadError";

    @Inject protected HttpRestUtil httpRestUtil;
    @Inject protected UserManager userManager;
    @Inject protected ContactManager contactManager;
    @Inject protected ApiParser parser;

    /**
     * Started only after the dashboard response is stored; its complete code is matched in
     * onOtherResponse.
     */
    @Inject protected LoadVisitorsCommand loadVisitors;

    private OnSimpleCompleteListener handlers;

    public LoadDashboardDataCommand() {

    }

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        input = new HttpRestUtilInput(DashboardResponse.class, userManager.getAuthenticationCookie());
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendGET(ApiUrls.DASHBOARD_GET, this, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // A body that fails the DashboardResponse check is reported through onError with a bare
        // Exception, and the visitors step never starts.
        if (hasInValidEntity(result, DashboardResponse.class)) {
            onError(DASHBOARD_LOAD_ERROR, new Exception());
            return;
        }

        DashboardResponse response = (DashboardResponse) result.getResponseEntity().getBody();
        if (hasError(response, DASHBOARD_LOAD_ERROR)) {
            return;
        }

        // Dashboard contacts are stored before the visitors load begins, so they are in place by
        // the time DASHBOARD_LOAD_COMPLETE is reported.
        contactManager.addAllDashboardContacts(response);

        loadVisitors.execute(context, this);
    }

    @Override
    protected void onOtherResponse(SimpleCompleteResult result) {
        // The visitors complete code is matched as a literal string. Any other code falls through
        // to the inherited handling.
        switch (result.getResultCode()) {
            case "VisitorsLoadComplete":
                handlers.onComplete(new SimpleCompleteResult(DASHBOARD_LOAD_COMPLETE));
                break;
            default:
                super.onOtherResponse(result);
                break;
        }
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // The listener is told first, then the inherited error handling runs.
        handlers.onError(resultCode, e);
        super.onError(resultCode, e);
    }
}
