/*
 * Full-screen browser for one set of pictures. setup reads the intent extras to choose the user's
 * or a contact's HD pictures and drops nulls and friends-only pictures a non-friend may not see.
 * It then opens the pager at the picture whose id came in the intent. The right menu button,
 * visible only for the user's own pictures, offers to make the current picture the profile picture
 * or to delete it. Those commands report through onComplete, which sets the result codes that
 * PhotosPanel.onActivityResult checks. "ScaleChanged" results from the image views switch pager
 * paging on or off, and any error closes the activity with a toast.
 */
package com.belnonix.controller.profile.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belnonix.R;
import com.belnonix.controller.profile.adapters.DeletePopupAdapter;
import com.belnonix.controller.profile.adapters.FullScreenImageAdapter;
import com.belnonix.controller.profile.commands.DeletePhotoCommand;
import com.belnonix.controller.profile.commands.SetPhotoProfileCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.communication.SimplePhotoRequest;
import com.belnonix.model.api.raw.RawPicture;
import com.belnonix.view.CustomViewPager;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.BooleanResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class PhotoOverviewActivity extends RoboFragmentActivity implements OnSimpleCompleteListener, View.OnClickListener {

    public static final String IS_USER = "IsUser";
    public static final String IS_FRIEND = "IsFriend";
    public static final String IMAGE_ID = "ImageId";
    public static final String IMAGE_URL = "ImageUrl";
    /**
     * Result codes passed to setResult; PhotosPanel.onActivityResult turns both into a list
     * rebuild.
     */
    public static final int DELETE_RESPONSE = 5005;
    public static final int PROFILE_RESPONSE = 6006;

    @Inject
    protected ContactManager contactManager;

    @Inject
    protected UserManager userManager;

    @Inject
    protected DeletePhotoCommand deletePhoto;

    @Inject
    protected SetPhotoProfileCommand setPhotoProfile;

    @InjectResource(R.string.set_profile)
    protected String setProfile;

    @InjectResource(R.string.delete_photo)
    protected String delete;

    @InjectResource(R.string.error)
    protected String error;

    @InjectView(R.id.left_menu_btn)
    protected View btnLeftMenu;

    @InjectView(R.id.right_menu_btn)
    protected View btnRightMenu;

    private FullScreenImageAdapter mAdapter;
    private CustomViewPager pager;



        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_photo_overview);

            setup();
        }


    private void setup() {
        btnLeftMenu.setOnClickListener(this);
        btnRightMenu.setOnClickListener(this);

        Intent intent = getIntent();
        // With no intent, the viewer treats the pictures as the user's own and the viewer as a
        // non-friend.
        boolean isUser = intent != null? intent.getBooleanExtra(IS_USER, true) : true;
        boolean isFriend = intent != null? intent.getBooleanExtra(IS_FRIEND, false) : false;
        btnRightMenu.setVisibility(isUser? View.VISIBLE : View.INVISIBLE);
        String id = intent.getStringExtra(IMAGE_ID);
        id = (id == null)? "" : id;
        List<RawPicture> pictures;
        List<RawPicture> validPictures = new ArrayList<>();

        if (isUser) {
            pictures = userManager.getHdPictures();
        } else {
            pictures = contactManager.getHdPictures();
        }

        for (RawPicture item : pictures) {
            if (isPictureUnValid(item, isUser, isFriend)) continue;
            validPictures.add(item);
        }

        // The cast holds because validPictures is always created as an ArrayList above.
        mAdapter = new FullScreenImageAdapter(getSupportFragmentManager(), this, this, (ArrayList<RawPicture>) validPictures);

        // Finds the page of the requested picture, skipping entries without an id. For valid
        // pictures [a, b, c] and id "b", position is 1; with no match, the pager opens at 0.
        int position = 0;
        for (int i=0;i<validPictures.size();i++) {
            RawPicture item = validPictures.get(i);
            if (item == null || item.getPic_id() == null) continue;
            if (item.getPic_id().equals(id)) {
                position = i;
                break;
            }
        }

        pager = (CustomViewPager) findViewById(R.id.pager_image);
        pager.setAdapter(mAdapter);
        pager.setOffscreenPageLimit(0);
        pager.setCurrentItem(position);
    }


    /**
     * Own pictures are rejected only when null. A contact's friends-only picture is rejected
     * unless isFriend is set, so a non-friend sees only that contact's public pictures.
     */
    private boolean isPictureUnValid(RawPicture item, boolean isUser, boolean isFriend) {
        if (item == null) {
            return true;
        } else if (!isUser && item.isFriendsonly() && !isFriend) {
            return true;
        } else {
            return false;
        }
    }


    private void onProfileClick(String id) {
        SimplePhotoRequest request = new SimplePhotoRequest();
        request.setPic_id(id);
        setPhotoProfile.execute(this, this, request);
    }


    private void onDeleteClick(String id) {
        SimplePhotoRequest request = new SimplePhotoRequest();
        request.setPic_id(id);
        deletePhoto.execute(this, this, request);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_menu_btn:
                onBackPressed();
                break;

            case R.id.right_menu_btn:
                onRightClick();
                break;
        }
    }


    private void onRightClick() {
        // The picture is taken from the adapter at the pager's current page, so the menu acts on
        // the picture on screen.
        RawPicture item = mAdapter.getPicture(pager.getCurrentItem());
        if (item == null) return;

        // Final so the dialog listener below can capture it.
        final String imageId = item.getPic_id();

        List<String> list = new ArrayList<>();
        list.add(setProfile);
        list.add(delete);

        DeletePopupAdapter adapter = new DeletePopupAdapter(this, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indexes follow the order of the list: 0 is set-profile, 1 is delete.
                switch (which) {
                    case 0:
                        onProfileClick(imageId);
                        break;
                    case 1:
                        onDeleteClick(imageId);
                        break;
                }
            }
        });

        // show() returns the dialog, which is then made to close on a touch outside it.
        builder.show().setCanceledOnTouchOutside(true);
    }


    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result != null && result.getResultCode() != null) {
            switch (result.getResultCode()) {

                case "DeletePhotoComplete":
                    onDeletionComplete();
                    break;

                case "PhotoProfileComplete":
                    // Unlike deletion, the activity stays open; the caller gets this code once the
                    // user leaves.
                    setResult(PROFILE_RESPONSE);
                    break;

                case "ScaleChanged":
                    if (result instanceof BooleanResult) {
                        onImageTouched((BooleanResult)result);
                    }
                    break;
            }
        }
    }


    private void onImageTouched(BooleanResult result) {
        // The result's condition is applied directly to the pager: true lets the user swipe
        // between pictures, false locks the pager on the current one.
        pager.setPagingEnabled(result.isCondition());
    }


    private void onDeletionComplete() {
        setResult(DELETE_RESPONSE);
        finish();
    }


    @Override
    public void onError(String resultCode, Exception exception) {
        // Any command error closes the viewer and shows the error string, followed by the
        // exception message when there is one, for example "Error:\nTimeout".
        finish();
        showErrorMsg(error, exception, this);
    }


    protected void showErrorMsg(String msg, Exception exc, Context context) {
        StringBuilder sb = new StringBuilder(msg);
        if (exc != null && exc.getMessage() != null && exc.getMessage().length() > 0) {
            sb.append(":\n");
            sb.append(exc.getMessage());
        }
        Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onDestroy() {
        // The adapter's mask is recycled before super.onDestroy; the null check covers an activity
        // torn down before setup ran.
        if (mAdapter != null) mAdapter.recycleMask();
        super.onDestroy();
    }
}
