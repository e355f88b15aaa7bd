/*
 * Runs the initial data load as a strict chain, with this object as listener for every step. The
 * order is user data, photos in all sizes, contacts, messages, price, dashboard, patterns, then
 * the trial-purchase check. Each complete code starts the next step, and the last one reports
 * LOAD_DATA_COMPLETE. The first error from any step is forwarded to the caller and shown to the
 * user with the loading_error text. Any code that no case matches stalls the chain.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.LoadCommand;
import com.belnonix.controller.buycoins.commands.GetCanBuyTrialCommand;
import com.belnonix.controller.messages.command.GetPriceCommand;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;

public class LoadDataCommand extends LoadCommand implements OnSimpleCompleteListener {

    public static final String LOAD_DATA_COMPLETE   = "LoadDataComplete";
    public static final String LOAD_DATA_ERROR      = "LoadDataError";

    /**
     * The text that showErrorMsg displays whenever any step fails.
     */
    @InjectResource(R.string.loading_error) protected String errorText;

    @Inject protected LoadUserDataCommand loadUserData;
    @Inject protected LoadContactsCommand loadContacts;
    @Inject protected LoadMessagesCommand loadMessages;
    @Inject protected LoadDashboardDataCommand loadDashboardData;
    @Inject protected GetPriceCommand getPrice;
    @Inject protected GetCanBuyTrialCommand getCanBuyTrial;
    @Inject protected LoadChattycoinsCommand loadChattycoins;
    @Inject protected LoadPhotosWithAllSizesCommand loadPhotosWithAllSizes;

    /**
     * Stored by execute, used to start each later step and to show the error message.
     */
    private Context context;
    private OnSimpleCompleteListener handlers;

    public LoadDataCommand() {

    }

    public void execute(Context context, OnSimpleCompleteListener handlers) {
        this.context = context;
        this.handlers = handlers;

        loadUserData.execute(context, this);
    }


    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A null result or code goes through onError as LOAD_DATA_ERROR, so the user also sees the
        // error message.
        if (result == null || result.getResultCode() == null) {
            onError(LOAD_DATA_ERROR, new Exception());
            return;
        }

        // Several cases match other commands' codes as literal strings, so renaming one of those
        // codes requires the same change here. Unlisted codes are silently ignored.
        switch (result.getResultCode()) {
            case "UserLoadComplete":
                loadPhotosWithAllSizes.execute(context, this);
                break;
            case "LoadPhotosWithAllSizesComplete":
                loadContacts.execute(context, this);
                break;
            case LoadContactsCommand.LOAD_CONTACTS_COMPLETE:
                loadMessages.execute(context, this);
                break;
            case LoadMessagesCommand.MESSAGES_LOAD_COMPLETE:
                getPrice.execute(context, this);
                break;
            case "PriceLoadComplete":
                loadDashboardData.execute(context, this);
                break;
            case LoadDashboardDataCommand.DASHBOARD_LOAD_COMPLETE:
                loadChattycoins.execute(context, this);
                break;
            case LoadChattycoinsCommand.PATTERN_LOAD_COMPLETE:
                // setNotSilent(false) is applied before the trial check starts, as the last step
                // before LOAD_DATA_COMPLETE.
                getCanBuyTrial.setNotSilent(false);
                getCanBuyTrial.execute(context, this);
                break;
            case "CanBuyLoadComplete":
                handlers.onComplete(new SimpleCompleteResult(LOAD_DATA_COMPLETE));
                break;
        }
    }

    @Override
    public void onError(String resultCode, Exception e) {
        // The caller is told first, then the message is shown in the context stored by execute.
        handlers.onError(resultCode, e);
        showErrorMsg(errorText, e, context);
    }
}
