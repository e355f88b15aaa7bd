/*
 * Shows either the signed-in user's own profile or a contact's profile in three tabbed panels:
 * overview, statistics and photos. The SHOW_USER_PROFILE intent extra picks which one, and it
 * defaults to the own profile. onCreate runs setup, which first reads the user, statistics and
 * picture from the managers and then builds status, avatar, buttons, panels and the contact menu
 * from those fields. Commands started here report back through onComplete with string result
 * codes, which reload data, rebuild panels, refresh statistics or redraw the avatar. onResume
 * reloads user data every time, so each completed load rebuilds the panels from fresh manager
 * state.
 */
package com.belnonix.controller.profile.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonix.R;
import com.belnonix.controller.PushableActivity;
import com.belnonix.controller.commands.LoadPictureFromUrlCommand;
import com.belnonix.controller.menu.ContactMenu;
import com.belnonix.controller.profile.commands.DeleteUserCommand;
import com.belnonix.controller.setup.commands.data.LoadUserDataCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.ProfilePicture;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.api.raw.RawStatistics;
import com.belnonix.model.api.raw.RawUser;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ProfileActivity extends PushableActivity implements OnSimpleCompleteListener, View.OnClickListener {

    /**
     * Intent extra key; when the extra is absent or there is no intent, the activity treats it as
     * true and shows the own profile.
     */
    public static final String SHOW_USER_PROFILE = "ShowUserProfile";
    private ProfilePicture profilePicture;
    private RawUser user;
    private RawStatistics statistics;
    /**
     * True for the own profile. It decides which manager supplies the user and picture, whether
     * the avatar is clickable, and the right-menu icon and behaviour.
     */
    private boolean showUserProfile;
    /**
     * Limits avatar downloads: once setupAvatar has run, a cache miss no longer starts a load
     * until onRefresh clears the flag. Because PictureLoadComplete calls setupAvatar again, this
     * keeps that repeat call from starting new loads.
     */
    private boolean wasLoaded = false;
    private ContactMenu contactMenu;
    private OverviewPanel overviewPanel;
    private StatisticsPanel statisticsPanel;
    private PhotosPanel photosPanel;

    @InjectResource(R.string.delete_account)
    protected String deleteAccount;

    @InjectResource(R.string.title_activity_profile_edit)
    protected String editAccount;

    @InjectResource(R.string.title_activity_profile)
    protected String title;

    @Inject
    protected ApiParser parser;

    @Inject
    protected UserManager userManager;

    @Inject
    protected ContactManager contactManager;

    @Inject
    protected DeleteUserCommand deleteUser;
    
    @Inject
    protected LoadUserDataCommand loadUserData;

    @InjectView(R.id.left_menu_btn)
    protected View btnBack;

    @InjectView(R.id.right_menu_btn)
    protected ImageView btnRightMenu;

    @InjectView(R.id.avatar_btn)
    protected View btnAvatar;

    @InjectView(R.id.overview_btn)
    protected View btnOverview;

    @InjectView(R.id.stats_btn)
    protected View btnStats;
    
    @InjectView(R.id.photos_btn)
    protected View btnPhotos;

    @InjectView(R.id.overview_line)
    protected View lineOverview;

    @InjectView(R.id.stats_line)
    protected View lineStats;
    
    @InjectView(R.id.photos_line)
    protected View linePhotos;

    @InjectView(R.id.overview_panel)
    protected View lyOverview;

    @InjectView(R.id.stats_panel)
    protected View lyStats;

    @InjectView(R.id.photo_panel)
    protected SwipeRefreshLayout lyPhotos;

    @InjectView(R.id.avatar_img)
    protected ImageView imgAvatar;

    @InjectView(R.id.avatar_full)
    protected ImageView imgAvatarFull;

    @InjectView(R.id.status_img)
    protected ImageView imgStatus;

    @InjectView(R.id.title_lbl)
    protected TextView lblTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_profile);
        setup();
    }

    protected void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null)
            return;

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar_with_back, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.messages_up));
    }

    private void setup() {
        // Must run first, because the status, avatar and panel steps all read the user, statistics
        // and profilePicture fields it sets.
        setupUserData();
        setupTitle();
        setupStatus();
        setupAvatar();
        setupButtons();
        setupPanels();
        setupContactMenu();
        setupAvatarButton();
    }

    private void setupAvatarButton() {
        // On the own profile the avatar does nothing; for a contact, tapping it opens the contact
        // menu through onClick.
        if(showUserProfile){
            btnAvatar.setOnClickListener(null);
        }else {
            btnAvatar.setOnClickListener(this);
        }
    }

    private void setupContactMenu() {
        contactMenu = new ContactMenu(this, this);
    }

    private void setupUserData() {
        Intent intent = getIntent();
        // Example: with no extra, this gives true, so the user and picture come from userManager
        // rather than contactManager.
        showUserProfile = intent != null ? intent.getBooleanExtra(SHOW_USER_PROFILE, true) : true;
        user = showUserProfile ? userManager.getUser() : contactManager.getUser();
        // Statistics always come from userManager, even when a contact is shown.
        statistics = userManager.getStatistics();
        profilePicture = showUserProfile ? userManager.getProfilePicture() : contactManager.getProfilePicture();
    }

    private void setupPanels() {
        // Each call creates new panel objects, and onUserDataComplete calls it again, replacing
        // the earlier instances.
        overviewPanel = new OverviewPanel(this, lyOverview, user, statistics);
        statisticsPanel = new StatisticsPanel(this, lyStats, showUserProfile);
        photosPanel = new PhotosPanel(this, this, lyPhotos, showUserProfile, contactManager.isFriend(user.getId()));
    }

    private void setupTitle() {
        lblTitle.setText(title);
    }

    private void setupStatus() {
        imgStatus.setSelected(user != null ? parser.string2boolean(user.getLoggedIn()) : false);
    }

    private void setupAvatar() {
        if(profilePicture == null)
            return;

        ImageLoadInput imageInput = new ImageLoadInput();
        // Two images are derived: a circle-masked "ProfileOverview" image from getProfil and a
        // full "ProfileFull" image from getHd, both URLs prefixed with SERVER_WEB.
        imageInput.setUrl(ApiUrls.SERVER_WEB + profilePicture.getProfil());
        imageInput.setKeyMod("ProfileOverview");
        imageInput.setMaskId(R.drawable.profile_user_photo_circle);

        // The cache is keyed by the modified URL. A hit is shown at once; a miss starts a load
        // only while wasLoaded is still false.
        Bitmap bitmap = contactManager.getBitmap(imageInput.getModifiedUrl());
        if(bitmap == null && !wasLoaded)
            loadImage(imageInput);
        else if(bitmap != null)
            imgAvatar.setImageBitmap(bitmap);

        imageInput = new ImageLoadInput();
        imageInput.setUrl(ApiUrls.SERVER_WEB + profilePicture.getHd());
        imageInput.setKeyMod("ProfileFull");
        imageInput.setMaskId(R.drawable.profile_photo_user);

        bitmap = contactManager.getBitmap(imageInput.getModifiedUrl());
        if(bitmap == null && !wasLoaded)
            loadImage(imageInput);
        else if(bitmap != null)
            imgAvatarFull.setImageBitmap(bitmap);

        // Set after both checks, so a later PictureLoadComplete pass only shows bitmaps that have
        // since reached the cache.
        wasLoaded = true;
    }

    private void loadImage(ImageLoadInput input) {
        // Created with new, so RoboGuice fills its members by hand. The activity is passed as the
        // listener, whose PictureLoadComplete case re-runs setupAvatar.
        LoadPictureFromUrlCommand command = new LoadPictureFromUrlCommand();
        RoboGuice.injectMembers(this, command);
        command.execute(this, this, input);
    }

    private void setupButtons() {
        btnBack.setOnClickListener(this);
        btnRightMenu.setOnClickListener(this);
        // Own profile shows the settings icon; a contact shows the options icon.
        btnRightMenu.setImageResource(showUserProfile ? R.drawable.settings_icon : R.drawable.foreign_profile_options_icon);

        btnOverview.setOnClickListener(this);
        btnPhotos.setOnClickListener(this);
        btnStats.setOnClickListener(this);

        // Overview is the tab selected at start.
        selectPanel(R.id.overview_btn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        photosPanel.onResume();
        // The reload answers through onComplete; its UserLoadComplete case rebuilds the panels.
        loadUserData.execute(this, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_menu_btn:
                onBackPressed();
                break;
            case R.id.avatar_btn:
                showContactMenu();
                break;
            case R.id.right_menu_btn:
                onRightMenu();
                break;
            case R.id.overview_btn:
            case R.id.stats_btn:
            case R.id.photos_btn:
                selectPanel(id);
                break;
        }
    }

    private void showContactMenu() {
        // When the shown user is not in the contact list, a minimal contact is built from the
        // user's id and name and contactManager's picture, with an empty picture string when there
        // is none.
        RawContact contact = contactManager.getContactById(user.getId());
        if(contact == null){
            contact = new RawContact();
            contact.setId(user.getId());
            contact.setName(user.getName());
            ProfilePicture profilePicture = contactManager.getProfilePicture();
            contact.setProfilpic(profilePicture != null ? profilePicture.getProfil() : "");
        }
        contactMenu.setup(contact);
    }

    private void onRightMenu() {
        // For a contact, the right button opens the same contact menu as the avatar. The own
        // profile gets a dialog whose item order (delete = 0, edit = 1) must match the switch
        // below.
        if(!showUserProfile){
            showContactMenu();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{deleteAccount, editAccount}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        onDeleteClick();
                        break;
                    case 1:
                        onEditClick();
                        break;

                }
            }
        });
        builder.setCancelable(true);

        builder.show().setCanceledOnTouchOutside(true);
    }

    private void onEditClick() {
        Intent intent = new Intent(this, ProfileEditActivity.class);
        startActivityForResult(intent, ProfileEditActivity.REQUEST_CODE);
    }

    private void selectPanel(int panelId) {
        // Each tab shows only when its id matches. Example: stats_btn hides the overview and
        // photos panels, shows stats and selects its button and line. An unknown id hides all
        // three.
        selectPanelItems(panelId == R.id.overview_btn, btnOverview, lineOverview, lyOverview);
        selectPanelItems(panelId == R.id.photos_btn, btnPhotos, linePhotos, lyPhotos);
        selectPanelItems(panelId == R.id.stats_btn, btnStats, lineStats, lyStats);
    }

    private void selectPanelItems(boolean select, View btn, View line, View panel) {
        btn.setSelected(select);
        line.setSelected(select);
        panel.setVisibility(select ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A missing result or result code is ignored.
        if(result == null || result.getResultCode() == null)
            return;

        switch (result.getResultCode()) {
            case "FriendsStatusUpdateBroadcast":
                // A friend status change reloads user data, which ends in the UserLoadComplete
                // case.
                loadUserData.execute(this, this);
                break;
            case "ListHasChanged":
                statisticsPanel.setup(showUserProfile);
                break;
            case "UserLoadComplete":
                onUserDataComplete();
                break;
            case "PictureLoadComplete":
                setupAvatar();
                break;
            case "RefreshOverview":
                onRefresh();
                break;
        }
    }

    private void onUserDataComplete() {
        // The panels are built from the reloaded user and statistics.
        setupUserData();
        setupPanels();

        // The fresh statistics panel is set up explicitly after its construction.
        statisticsPanel.setup(showUserProfile);
    }

    private void onRefresh() {
        // Clearing the flag lets setupAvatar request images again on cache misses, after the
        // picture data is re-read.
        wasLoaded = false;
        setupUserData();
        setupAvatar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The photos panel sees results first; if it consumes one, nothing else runs.
        if(photosPanel.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // A successful edit refreshes user data and avatar, then feeds the reloaded user and
        // statistics to the existing overview panel.
        if(requestCode == ProfileEditActivity.REQUEST_CODE && resultCode == ProfileEditActivity.UPDATE_RESPONSE) {
            onRefresh();
            overviewPanel.setup(user, statistics);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onDeleteClick() {
        // Runs the delete command with this activity as context and listener.
        deleteUser.execute(this, this);
    }

    @Override
    public void onError(String message, Exception exception) {

    }
}
