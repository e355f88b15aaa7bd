/*
 * Drives the left drawer. It shows the user's name, coin balance and avatar, and sends each menu
 * button to an activity, a grid filter change, a coin refresh or a logout. The name is read once
 * at construction; credits and avatar are read again on each onResume. The avatar comes from a
 * bitmap the contact manager holds under a key built from the picture request. When none is held,
 * a gender-based placeholder is shown and a picture-load command starts; its PictureLoadComplete
 * result reads the bitmap again. A coin refresh ends in CoinsLoadComplete, which redraws the
 * balance and reports FUNCOINS_HAS_CHANGED to the handlers.
 */
package com.belnonix.controller.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.buycoins.activities.BuyCoinsActivity;
import com.belnonix.controller.buycoins.commands.GetCoinsCommand;
import com.belnonix.controller.commands.LoadPictureFromUrlCommand;
import com.belnonix.controller.contacts.activities.UserGridActivity;
import com.belnonix.controller.dashboard.activities.DashboardActivity;
import com.belnonix.controller.info.InfoActivity;
import com.belnonix.controller.messages.activities.MessagesActivity;
import com.belnonix.controller.profile.activities.ProfileActivity;
import com.belnonix.controller.search.activities.SearchActivity;
import com.belnonix.controller.setup.activities.LoginActivity;
import com.belnonix.controller.setup.commands.authentication.LogoutCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.ProfilePicture;
import com.belnonix.model.api.raw.RawUser;
import com.belnonix.model.local.AvatarState;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.model.local.UserGridTitles;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.IntegerResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class MessagesSlidingMenu implements OnSimpleCompleteListener, View.OnClickListener {

    public static final String FUNCOINS_HAS_CHANGED = "FuncoinsHasChanged";

    @Inject
    protected DialogUtil dialogUtil;
    @Inject
    protected GetCoinsCommand getCoins;
    /**
     * Holds the most recent avatar request, so onPictureLoadComplete looks up the same key that
     * setupAvatar used. It is replaced only when a picture URL is present and is never cleared.
     */
    private ImageLoadInput input;
    @Inject
    protected ApiParser parser;
    @Inject
    protected UserManager userManager;
    @Inject
    protected ContactManager contactManager;

    @Inject
    protected LoadPictureFromUrlCommand loadPictureFromUrl;
    @Inject
    protected LogoutCommand logout;

    @InjectResource(R.string.unknown)
    protected String unknown;

    @InjectResource(R.string.yes)
    protected String yes;
    @InjectResource(R.string.no)
    protected String no;
    @InjectResource(R.string.confirm_logout)
    protected String confirm;

    private View btnProfile, btnDashboard, btnMessages, btnFriends, btnFavorites,
            btnBlocked, btnVisitors, btnSearch, btnLogout, btnInfo, btnBuyCoins;
    private DrawerSlidingMenu mMenu;
    private Activity context;
    private View drawer;
    private ImageView imgAvatar;
    private TextView lblCoins, lblName;
    private OnSimpleCompleteListener handlers;

    public void setMenu(DrawerSlidingMenu mMenu) {
        this.mMenu = mMenu;
    }

    /**
     * Injection has to run before setup, which reads userManager, parser, contactManager and the
     * injected strings.
     */
    public MessagesSlidingMenu(Activity context, OnSimpleCompleteListener handlers, View drawer) {
        this.context = context;
        this.drawer = drawer;
        this.handlers = handlers;
        RoboGuice.injectMembers(context, this);
        setup();
    }

    private void setup() {
        setupButtons();
        setupTextViews();
        setupAvatar();
        setupCredits();
    }

    private void setupButtons() {
        btnProfile = setupButton(R.id.profile_btn);
        btnDashboard = setupButton(R.id.dashboard_btn);
        btnMessages = setupButton(R.id.messages_btn);
        btnBuyCoins = setupButton(R.id.buy_coins_btn);
        btnFriends = setupButton(R.id.friends_btn);
        btnFavorites = setupButton(R.id.favorites_btn);
        btnBlocked = setupButton(R.id.blocked_btn);
        btnVisitors = setupButton(R.id.visitors_btn);
        btnSearch = setupButton(R.id.search_btn);
        btnInfo = setupButton(R.id.info_btn);
        btnLogout = setupButton(R.id.logout_btn);
        // Close and refresh only receive the click listener; no field keeps them, since onClick
        // matches them by view id.
        setupButton(R.id.close_btn);
        setupButton(R.id.refresh_btn);
    }

    private void setupTextViews() {
        RawUser user = userManager.getUser();
        // When the user manager has no user, the injected unknown text is shown instead of a name.
        lblName = setupTextView(R.id.name_lbl, user != null ? user.getName() : unknown);
    }

    private void setupCredits() {
        // Runs again from onResume and after a coin load. It looks the label up again each time
        // and writes the manager's current credit count.
        lblCoins = setupTextView(R.id.coins_lbl, Integer.toString(userManager.getCredits()));
    }

    private void setupAvatar() {
        RawUser user = userManager.getUser();
        // With no user the gender is empty. The parser turns the gender and AvatarState.NONE into
        // the placeholder drawable id, used both as the image shown directly and as the load mask.
        String gender = user != null ? user.getGender() : "";
        int maskId = parser.getUserNoAvatarCode(gender, AvatarState.NONE);

        imgAvatar = (ImageView) drawer.findViewById(R.id.avatar_img);
        // Without an avatar view no load starts, and input keeps whatever request it held before.
        if (imgAvatar == null) {
            return;
        }

        ProfilePicture picture = userManager.getProfilePicture();
        String url = picture != null ? picture.getProfil() : null;
        if (url == null || url.isEmpty()) {
            imgAvatar.setImageResource(maskId);
            return;
        }

        input = new ImageLoadInput();
        // The picture path from the profile is appended to SERVER_WEB. The key modifier is used in
        // building getModifiedUrl, which serves as the cache key here and in
        // onPictureLoadComplete.
        input.setUrl(ApiUrls.SERVER_WEB + url);
        input.setKeyMod("ProfileMenu");
        input.setMaskId(maskId);
        Bitmap bitmap = contactManager.getBitmap(input.getModifiedUrl());
        if (bitmap != null) {
            imgAvatar.setImageBitmap(bitmap);
        } else {
            imgAvatar.setImageResource(maskId);
            // The placeholder stays visible until the command reports PictureLoadComplete to this
            // object.
            loadPictureFromUrl.execute(context, this, input);
        }
    }

    private TextView setupTextView(int id, String text) {
        // A view missing from the layout is replaced by a new TextView that is never attached, so
        // callers never get null; text set on it is not shown.
        TextView view = (TextView) drawer.findViewById(id);
        if (view == null) {
            view = new TextView(context);
        }
        view.setText(text);
        return view;
    }

    private View setupButton(int id) {
        View view = drawer.findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        } else {
            // A missing button becomes a new View with no listener, so the button fields are never
            // null.
            view = new View(context);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each branch except refresh falls through to the drawer close after the switch. Refresh
        // returns early so the drawer stays open while coins reload.
        switch (v.getId()) {
            case R.id.logout_btn:
                onLogoutClick();
                break;
            case R.id.profile_btn:
                onProfileClick();
                break;
            case R.id.messages_btn:
                onMessagesClick();
                break;
            case R.id.friends_btn:
                onUserGridClick(UserGridTitles.FRIENDS);
                break;
            case R.id.favorites_btn:
                onUserGridClick(UserGridTitles.FAVORITE);
                break;
            case R.id.blocked_btn:
                onUserGridClick(UserGridTitles.BLOCKED);
                break;
            case R.id.visitors_btn:
                onUserGridClick(UserGridTitles.VISITORS);
                break;
            case R.id.close_btn:
                mMenu.closeDrawers();
                break;
            case R.id.refresh_btn:
                getCoins.execute(context, this);
                return;
            case R.id.buy_coins_btn:
                sendIntentIfNotInstanceOf(BuyCoinsActivity.class);
                break;
            case R.id.search_btn:
                sendIntentIfNotInstanceOf(SearchActivity.class);
                break;
            case R.id.info_btn:
                sendIntentIfNotInstanceOf(InfoActivity.class);
                break;
            case R.id.dashboard_btn:
                sendIntentIfNotInstanceOf(DashboardActivity.class);
                break;
        }
        if(mMenu != null) {
            mMenu.closeDrawers();
        }
    }

    private void onUserGridClick(int page) {
        // When the user grid is already the current activity, no new activity starts: the chosen
        // page goes to the handlers as FilterTypeChanged, then the activity's back handling runs.
        if (context instanceof UserGridActivity) {
            handlers.onComplete(new IntegerResult("FilterTypeChanged", page));
            context.onBackPressed();
            return;
        }
        Intent intent = new Intent(context, UserGridActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target already in the task is brought
        // forward and the activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(UserGridActivity.CONTACTS_FILTER, page);
        context.startActivity(intent);
    }


    private void sendIntentIfNotInstanceOf(Class clazz) {
        // If the current activity is already of the target class, back handling runs instead of
        // starting a duplicate.
        if (clazz.isInstance(context)) {
            context.onBackPressed();
            return;
        }
        sendIntent(clazz);
    }

    private void sendIntent(Class clazz) {
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void onProfileClick() {
        // Unlike the other destinations, the profile always starts a new activity, with no class
        // check and no CLEAR_TOP flag.
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }

    private void onMessagesClick() {
        if (context instanceof MessagesActivity) {
            context.onBackPressed();
            return;
        }
        Intent intent = new Intent(context, MessagesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void onLogoutClick() {
        // The dialog has an empty title. The listener given here is the only path to
        // onConfirmedLogout.
        dialogUtil.showOkCancelDialog(context, "", confirm, yes, no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirmedLogout();
            }
        });
    }

    private void onConfirmedLogout() {
        // The logout command gets no completion listener, so the login screen starts right after
        // it is launched, without waiting for it to finish.
        logout.execute(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null || result.getResultCode() == null) {
            return;
        }

        switch (result.getResultCode()) {
            case "PictureLoadComplete":
                onPictureLoadComplete();
                break;
            case "CoinsLoadComplete":
                onCoinsLoaded();
                break;

        }
    }

    private void onCoinsLoaded() {
        setupCredits();
        handlers.onComplete(new SimpleCompleteResult(FUNCOINS_HAS_CHANGED));
    }

    private void onPictureLoadComplete() {
        // A load result that arrives with no avatar view or no request made is ignored.
        if (imgAvatar == null || input == null) {
            return;
        }
        Bitmap bitmap = contactManager.getBitmap(input.getModifiedUrl());
        // If the manager still holds no bitmap under the key, the placeholder stays.
        if (bitmap == null) {
            return;
        }
        imgAvatar.setImageBitmap(bitmap);
    }

    @Override
    public void onError(String message, Exception ex) {
    }

    public void onResume() {
        // Credits and avatar are read again; the name label keeps the value set at construction.
        setupCredits();
        setupAvatar();
    }
}
