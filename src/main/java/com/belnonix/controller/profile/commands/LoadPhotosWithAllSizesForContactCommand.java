/*
 * Loads a contact's photos in two sizes, one after the other, through LoadPhotosCommand, and
 * stores each list in ContactManager. execute starts with the "hd" size. The photo result for that
 * size stores the HD list and requests "medium", and the next result stores the medium list and
 * reports LOAD_PHOTOS_WITH_ALL_SIZES_FOR_CONTACT_COMPLETE. The second request reuses the contact
 * id and context set by execute, so runs must not overlap on one instance.
 */
package com.belnonix.controller.profile.commands;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.LoadCommand;
import com.belnonix.controller.setup.commands.data.LoadPhotosCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.communication.PictureRequest;
import com.belnonix.model.results.PictureListResult;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;

public class LoadPhotosWithAllSizesForContactCommand extends LoadCommand implements OnSimpleCompleteListener {

    public final static String LOAD_PHOTOS_WITH_ALL_SIZES_FOR_CONTACT_COMPLETE = "LoadPhotosWithAllSizesForContactComplete";
    public final static String LOAD_PHOTOS_WITH_ALL_SIZES_FOR_CONTACT_ERROR = "LoadPhotosWithAllSizesForContactError";

    private OnSimpleCompleteListener handlers;

    @Inject
    protected LoadPhotosCommand loadPhotos;

    @Inject
    protected ContactManager contactManager;

    private Context context;

    @InjectResource(R.string.loading_error)
    protected String errorText;

    private final static String PHOTOS_HD = "hd";
    private final static String PHOTOS_MEDIUM = "medium";

    private String userId;

    public void execute(Context context ,OnSimpleCompleteListener lis, String userId) {
        this.context = context;
        this.handlers = lis;
        this.userId = userId;

        startLoadPhotos(PHOTOS_HD);
    }

    private void startLoadPhotos(String type) {
        PictureRequest pictureRequest = new PictureRequest();
        pictureRequest.setContact_id(userId);
        pictureRequest.setSize(type);

        loadPhotos.execute(context, this, pictureRequest);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {

        if(result == null || result.getResultCode() == null) {
            onError(LOAD_PHOTOS_WITH_ALL_SIZES_FOR_CONTACT_ERROR, new Exception());
            return;
        }

        final String resultCode = result.getResultCode();

        // Only a PictureListResult with the code "PhotoLoadComplete" advances the sequence, and
        // that code is compared as a literal string; other results are ignored.
        if(resultCode.equals("PhotoLoadComplete") && result instanceof PictureListResult) {
            onPhotosLoaded((PictureListResult) result);
        }

    }

    private void onPhotosLoaded(PictureListResult result) {

        // Any type other than "hd", including null, counts as medium and ends the sequence; for
        // example, a result typed "hd" stores the HD pictures and starts the medium load, and the
        // following result finishes.
        if(result.getType() != null && result.getType().equals(PHOTOS_HD)) {
            onHDPhotos(result);

        }else {
            onMediumPhotos(result);
        }

    }

    private void onHDPhotos(PictureListResult result) {

        contactManager.setHdPictures(result.getPictures());
        //start load medium photos
        startLoadPhotos(PHOTOS_MEDIUM);
    }

    private void onMediumPhotos(PictureListResult result) {

        contactManager.setMediumPictures(result.getPictures());
        handlers.onComplete(new SimpleCompleteResult(LOAD_PHOTOS_WITH_ALL_SIZES_FOR_CONTACT_COMPLETE));

    }

    @Override
    public void onError(String result, Exception ex) {
        // This command owns no slider, so errors only reach the listener and the loading-error
        // message.
        handlers.onError(result, ex);
        showErrorMsg(errorText, ex, context);
    }
}
