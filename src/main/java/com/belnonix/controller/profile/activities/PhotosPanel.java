/*
 * Drives the photo tab of a profile. The constructor injects commands and managers, then setup
 * wires pull-to-refresh, builds the photo rows and creates an ImagePicker. Results from the
 * adapter, the picker and the commands all come back through onComplete. An add-photo click opens
 * the picker, a picked Uri is uploaded, a finished upload rebuilds the list, and a finished
 * refresh stops the spinner and rebuilds. The hosting activity must forward onActivityResult to
 * this panel. The picker sees it first; then the viewer's result codes rebuild the list and send
 * REFRESH_OVERVIEW to the handlers.
 */
package com.belnonix.controller.profile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonix.R;
import com.belnonix.controller.profile.adapters.PhotoListAdapter;
import com.belnonix.controller.profile.commands.UploadPhotoCommand;
import com.belnonix.controller.setup.commands.data.LoadPhotosWithAllSizesCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.raw.RawPicture;
import com.belnonix.model.local.PictureListItem;
import com.belnonix.model.results.UriResult;
import com.belnonix.utils.PermissionHandler;
import com.belnonix.utils.network.ImagePicker;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;

public class PhotosPanel implements OnSimpleCompleteListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Result code sent to the handlers whenever the photo set may have changed, so the host can
     * refresh its overview as well.
     */
    public static final String REFRESH_OVERVIEW = "RefreshOverview";

    @Inject
    protected UploadPhotoCommand uploadPhoto;

    @Inject
    protected LoadPhotosWithAllSizesCommand loadPhotosWithAllSizes;

    @Inject
    protected ContactManager contactManager;

    @Inject
    protected UserManager userManager;

    @Inject
    protected ApiParser parser;


    private Activity activity;
    private SwipeRefreshLayout panel;
    private OnSimpleCompleteListener handlers;
    private boolean isUser;
    private boolean isFriend;
    private ImagePicker imagePicker;
    private PhotoListAdapter adapter;



    public PhotosPanel(Activity activity, OnSimpleCompleteListener handlers, SwipeRefreshLayout panelPhotos, boolean isUser, boolean isFriend) {
        this.activity = activity;
        this.handlers = handlers;
        this.panel = panelPhotos;
        this.isUser = isUser;
        this.isFriend = isFriend;

        // Injection must precede setup, because setupList reads the managers.
        RoboGuice.injectMembers(activity, this);

        setup();
    }



    private void setup() {
        panel.setOnRefreshListener(this);
        panel.setColorSchemeResources(R.color.grey_light, android.R.color.darker_gray, android.R.color.white, android.R.color.white );

        setupList();
        imagePicker = new ImagePicker(activity, this, new PermissionHandler(activity));
    }



    private void setupList() {
        List<PictureListItem> pictures =  setupPictureList();
        adapter = new PhotoListAdapter(activity, this, pictures, isUser, isFriend);

        ListView list = (ListView) panel.findViewById(R.id.photo_list);
        list.setAdapter(adapter);
    }



    /**
     * Groups the medium pictures into rows. Example for the user with 6 pictures: row [p0, p1],
     * then i=2 gives [p2, p3, p4], then i=5 gives [p5]. A contact with 4 pictures gives [p0, p1,
     * p2] and [p3]. An empty or null list for the user gives one row holding a blank placeholder;
     * for a contact, an empty list gives no rows.
     */
    private List<PictureListItem> setupPictureList() {
        List<RawPicture> list;
        if (isUser){
            list = userManager.getMediumPictures();
        } else {
            list = contactManager.getMediumPictures();
        }

        List<PictureListItem> pictures = new ArrayList<>();
        // step is assigned at the end of every loop pass, before the i+=step update reads it.
        int step;

        if ((list == null || list.isEmpty()) && isUser) {
            RawPicture blankItem = new RawPicture();
            blankItem.setFilename(PhotoListAdapter.BLANK_ITEM);
            PictureListItem item = new PictureListItem();
            item.add(blankItem);
            pictures.add(item);
        } else {
            // for the user the first row holds two pictures, every other row three
            for (int i=0; i<list.size(); i+=step) {
                PictureListItem item = new PictureListItem();
                item.add(list.get(i));

                if (i+1 < list.size()) {
                    item.add(list.get(i+1));
                }
                if (i+2 < list.size() && !(i == 0 && isUser)) {
                    item.add(list.get(i+2));
                }
                pictures.add(item);
                step = (i == 0 && isUser) ? 2 : 3;
            }
        }
        return pictures;
    }




    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result != null && result.getResultCode() != null) {
            switch (result.getResultCode()) {

                case "AddPhotoClicked":
                    imagePicker.onAddPhotoClicked();
                    break;


                case "PickComplete":
                    onPickComplete(result);
                    break;


                case "PhotoUploadComplete":
                    setupList();
                    break;


                // Rebuilds the list and also tells the handlers to refresh the overview.
                case "RefreshView":
                    onResume();
                    handlers.onComplete(new SimpleCompleteResult(REFRESH_OVERVIEW));
                    break;

                case "LoadPhotosWithAllSizesComplete":
                    panel.setRefreshing(false);
                    onResume();
                    break;
            }
        }
    }


    private void onPickComplete(SimpleCompleteResult result) {
        // Results of any other type are ignored and nothing is uploaded.
        if (!( result instanceof UriResult))  return;

        final Uri uri = ((UriResult)result).getUri();
        uploadPhoto.execute(activity, this, uri, 0);
    }


    public void onResume() {
        setupList();
    }


    /**
     * Returns true when the result was consumed. The picker gets the first chance at it; only then
     * are the viewer's result codes checked, whatever the request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (imagePicker.onActivityResult( requestCode, resultCode, data)) {
            return true;
        }

        switch (resultCode) {
            case PhotoOverviewActivity.PROFILE_RESPONSE:
                onProfileResponse();
                return true;

            case PhotoOverviewActivity.DELETE_RESPONSE:
                onDeleteResponse();
                return true;
        }
        return false;
    }


    private void onProfileResponse() {
        onResume();
        handlers.onComplete(new SimpleCompleteResult(REFRESH_OVERVIEW));
    }


    private void onDeleteResponse() {
        onResume();
        handlers.onComplete(new SimpleCompleteResult(REFRESH_OVERVIEW));
    }


    /**
     * Queries the media store newest-first and returns the orientation of the most recent image,
     * or 0 when there is no cursor or no row. The cursor is closed in every case.
     */
    private int getLastRotation(Context context) {
        String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_ADDED};

        String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " desc";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder);

        int rotation = 0;
        if(cursor != null && cursor.getCount() != 0 && cursor.moveToNext()) {
            rotation = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return rotation;
    }

    @Override
    public void onError(String resultCode, Exception exception) {
        // The failed command has told the user; the spinner stops.
        panel.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        panel.setRefreshing(true);
        loadPhotosWithAllSizes.execute(activity, this);
    }
}
