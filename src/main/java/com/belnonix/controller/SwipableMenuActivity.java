package com.belnonix.controller;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belnonix.R;
import com.belnonix.controller.menu.DrawerSlidingMenu;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

/**
 * A main screen with the two side drawers: navigation on the left, contacts on the right. The
 * layout's root is the DrawerLayout R.id.drawer_layout; subclasses call setup() right after
 * setContentView. Back closes an open drawer first, and pushes refresh the drawers.
 */
public class SwipableMenuActivity extends PushableActivity {

    protected DrawerSlidingMenu drawerSlidingMenu;

    protected void setup() {
        drawerSlidingMenu = new DrawerSlidingMenu(this, this, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    /**
     * Re-reads the balance, avatar and contact list of both drawers.
     */
    protected void refreshDrawerSlidingMenu() {
        if (drawerSlidingMenu != null)
            drawerSlidingMenu.onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDrawerSlidingMenu();
    }

    @Override
    public void onBackPressed() {
        if (drawerSlidingMenu != null && drawerSlidingMenu.onBackPressed())
            return;

        super.onBackPressed();
    }

    @Override
    protected void onNewMessageBroadcast(SimpleCompleteResult result) {
        refreshDrawerSlidingMenu();
        super.onNewMessageBroadcast(result);
    }

    @Override
    protected void onFriendsStatusUpdate(SimpleCompleteResult result) {
        refreshDrawerSlidingMenu();
    }

    @Override
    protected void onFuncoinsUpdate() {
        refreshDrawerSlidingMenu();
    }
}
