/*
 * Loads another user's profile in two steps behind one loading slider: personal data first, then
 * photos in every size. execute stores the user id, shows the slider and starts
 * LoadContactPersonalDataCommand with this object as listener. That step's completion code starts
 * LoadPhotosWithAllSizesForContactCommand for the same id, and its completion dismisses the slider
 * and reports LOAD_CONTACT_DATA_COMPLETE. If either step fails, the error is forwarded, the slider
 * is dismissed and an error message is shown.
 */
package com.belnonix.controller.profile.commands;

import android.app.ProgressDialog;
import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.LoadCommand;
import com.belnonix.model.api.communication.ContactProfileRequest;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;

public class LoadContactDataCommand extends LoadCommand implements OnSimpleCompleteListener {


    public final static String LOAD_CONTACT_DATA_COMPLETE = "LoadContactDataComplete";
    public final static String LOAD_CONTACT_DATA_ERROR = "LoadContactDataError";

    private OnSimpleCompleteListener handlers;
    private Context context;
    /**
     * Kept from execute because the second step needs the same id after the first one reports
     * back.
     */
    private String userId;

    @Inject
    protected LoadContactPersonalDataCommand loadContactPersonalData;

    @Inject
    protected LoadPhotosWithAllSizesForContactCommand loadPhotosWithAllSizesForContact;

    private ProgressDialog dialog;

    @InjectResource(R.string.loading)
    protected String loading;

    @InjectResource(R.string.loading_error)
    protected String errorText;

    public void execute(Context context ,OnSimpleCompleteListener lis, String userId) {
        this.context = context;
        this.handlers = lis;
        this.userId = userId;
        this.dialog = setupSlider(loading, context);

        ContactProfileRequest request = new ContactProfileRequest();
        request.setUser_id(userId);
        loadContactPersonalData.execute(context, this, request);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A null result or null code is treated as a failure rather than ignored, so onError still
        // dismisses the slider.
        if(result == null || result.getResultCode() == null) {
            onError(LOAD_CONTACT_DATA_ERROR, new Exception());
            return;
        }

        final String resultCode = result.getResultCode();

        // Codes other than the two completions fall through with no action, so the slider stays up
        // until a later callback.
        switch (resultCode) {

            case LoadContactPersonalDataCommand.CONTACT_LOAD_COMPLETE:
                loadPhotosWithAllSizesForContact.execute(context, this, userId);
                break;
            case LoadPhotosWithAllSizesForContactCommand.LOAD_PHOTOS_WITH_ALL_SIZES_FOR_CONTACT_COMPLETE:
                dismissSlider(dialog);
                handlers.onComplete(new SimpleCompleteResult(LOAD_CONTACT_DATA_COMPLETE));

                break;
        }

    }



    @Override
    public void onError(String result, Exception ex) {
        handlers.onError(result, ex);

        dismissSlider(dialog);
        showErrorMsg(errorText, ex, context);
    }
}
