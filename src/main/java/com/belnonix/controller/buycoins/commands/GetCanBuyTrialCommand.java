/*
 * Asks the server whether the trial package can still be bought. The answer is stored through
 * UserManager.setTestPackageAvailable before CAN_BUY_LOAD_COMPLETE is reported with no payload, so
 * the listener reads the stored flag. The notSilent flag, true by default, decides whether execute
 * shows the slider and whether onError passes on to the base, which logs and toasts. Failures
 * reach the listener either way.
 */
package com.belnonix.controller.buycoins.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.HttpCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.CanBuyTrialResponse;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.network.HttpRestUtilInput;
import pl.welrovia.vautils.model.results.HttpRestResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.network.HttpRestUtil;

import roboguice.inject.InjectResource;

/**
 * Asks whether the trial package may still be bought, stores the answer in UserManager and
 * reports CAN_BUY_LOAD_COMPLETE. After setNotSilent(false) it shows neither the slider nor the
 * error toast (the login data chain shows its own error).
 */
public class GetCanBuyTrialCommand extends HttpCommand {
    public static final String CAN_BUY_LOAD_COMPLETE = "CanBuyLoadComplete";
    public static final String CAN_BUY_LOAD_ERROR = "CanBuyLoadError";

    @Inject
    protected HttpRestUtil httpRestUtil;
    @Inject
    protected UserManager userManager;
    @InjectResource(R.string.loading)
    protected String loading;

    private OnSimpleCompleteListener handlers;
    private boolean notSilent = true;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        input = new HttpRestUtilInput(CanBuyTrialResponse.class, userManager.getAuthenticationCookie());
        // notSilent is read only here and in onError, so setNotSilent must come before execute; a
        // silent run sets up no new slider.
        if (notSilent)
            dialog = setupSlider(loading, context);
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        httpRestUtil.sendGET(ApiUrls.PAYMENT_CAN_BUY_TRIAL_GET, this, input);
    }

    @Override
    protected void onHttpResponse(HttpRestResult result) {
        // hasInValidEntity does not raise the error itself, so it is raised here; hasError below
        // raises its own.
        if (hasInValidEntity(result, CanBuyTrialResponse.class)) {
            onError(CAN_BUY_LOAD_ERROR, new Exception());
            return;
        }
        CanBuyTrialResponse response = (CanBuyTrialResponse) result.getResponseEntity().getBody();
        if (hasError(response, CAN_BUY_LOAD_ERROR)) {
            return;
        }

        userManager.setTestPackageAvailable(response.isCanbuy());
        dismissSlider(dialog);
        handlers.onComplete(new SimpleCompleteResult(CAN_BUY_LOAD_COMPLETE));
    }

    @Override
    public void onError(String resultCode, Exception exception) {
        dismissSlider(dialog);
        handlers.onError(resultCode, exception);
        // A silent run skips the base entirely, so there is no log line and no toast, although the
        // listener was told above.
        if (notSilent)
            super.onError(resultCode, exception);
    }

    /**
     * False keeps both the slider and the error toast off for this instance until it is set back
     * to true.
     */
    public void setNotSilent(boolean notSilent) {
        this.notSilent = notSilent;
    }
}
