/*
 * Refreshes price and coin data in a fixed order: GetPriceCommand runs first, and its
 * "PriceLoadComplete" starts GetCoinsCommand. That command's "CoinsLoadComplete" yields
 * REFRESH_DATA_COMPLETE for the caller. This command listens to both steps through onComplete, and
 * any error stops the chain and shows a loading-error message.
 */
package com.belnonix.controller.messages.command;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.LoadCommand;
import com.belnonix.controller.buycoins.commands.GetCoinsCommand;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;

public class RefreshMoneyStatsCommand extends LoadCommand implements OnSimpleCompleteListener {
    public static final String REFRESH_DATA_COMPLETE = "RefreshDataComplete";
    public static final String REFRESH_DATA_ERROR = "RefreshDataError";

    private Context context;
    private OnSimpleCompleteListener handlers;

    @InjectResource(R.string.loading_error)
    protected String errorText;

    @Inject
    protected GetCoinsCommand getCoins;
    @Inject
    protected GetPriceCommand getPrice;

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        getPrice.execute(context, this);
    }

    @Override
    public void onComplete(SimpleCompleteResult simpleCompleteResult) {
        if (simpleCompleteResult == null || simpleCompleteResult.getResultCode() == null) {
            onError(REFRESH_DATA_ERROR, new Exception());
            return;
        }
        String code = simpleCompleteResult.getResultCode();
        // Coins load only after the price succeeds, so the two requests never overlap; codes other
        // than these two are ignored.
        if (code.equals("PriceLoadComplete")) {
            getCoins.execute(context, this);
        } else if (code.equals("CoinsLoadComplete")){
            handlers.onComplete(new SimpleCompleteResult(REFRESH_DATA_COMPLETE));
        }
    }

    @Override
    public void onError(String errorCode, Exception e) {
        handlers.onError(errorCode, e);
        // The caller hears about the error before the message is shown, using the context saved in
        // execute.
        this.showErrorMsg(errorText, e, context);
    }
}
