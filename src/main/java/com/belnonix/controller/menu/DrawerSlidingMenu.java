/*
 * Sets up the DrawerLayout with a left navigation drawer and a right contacts drawer. It creates
 * one menu object for each drawer and gives each a back-reference to itself, which the menus use
 * to close the drawers and, on some contact-menu results, to refresh both drawers. The header
 * buttons open the matching drawer, onBackPressed closes whichever drawer is open, and onResume
 * refreshes both menus. Each slide event is passed to the activity's handlers as a DRAWER_SLIDES
 * result.
 */
package com.belnonix.controller.menu;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belnonix.R;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;

public class DrawerSlidingMenu implements View.OnClickListener, DrawerLayout.DrawerListener {

    public static final String DRAWER_SLIDES = "DrawerSlides";

    protected View drawerLeft, drawerRight;
    protected View btnMessagesMenu, btnContactsMenu;

    private Activity context;
    private DrawerLayout drawer;
    private OnSimpleCompleteListener handlers;
    private MessagesSlidingMenu messagesSlidingMenu;
    private ContactsSlidingMenu contactsSlidingMenu;

    public DrawerSlidingMenu(Activity context, OnSimpleCompleteListener handlers, DrawerLayout drawer) {
        this.context = context;
        this.drawer = drawer;
        this.handlers = handlers;
        RoboGuice.injectMembers(context, this);
        setup();
    }

    private void setup() {
        drawerLeft = drawer.findViewById(R.id.left_drawer);
        drawerRight = drawer.findViewById(R.id.right_drawer);
        drawer.setDrawerListener(this);

        messagesSlidingMenu = new MessagesSlidingMenu(context, handlers, drawerLeft);
        // setMenu runs only after each constructor has returned, so each menu's constructor and
        // setup run while its mMenu is still null.
        messagesSlidingMenu.setMenu(this);

        contactsSlidingMenu = new ContactsSlidingMenu(context, handlers, drawerRight);
        contactsSlidingMenu.setMenu(this);

        btnMessagesMenu = drawer.findViewById(R.id.left_menu_btn);
        btnMessagesMenu.setOnClickListener(this);
        btnContactsMenu = drawer.findViewById(R.id.right_menu_btn);
        btnContactsMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu_btn:
                onSlideMenuClick();
                break;
            case R.id.right_menu_btn:
                onContactsClick();
                break;
        }
    }

    private void onContactsClick() {
        // A drawer that is already open is left alone instead of being reopened.
        if (drawer.isDrawerOpen(drawerRight)) {
            return;
        }
        drawer.openDrawer(drawerRight);
    }

    private void onSlideMenuClick() {
        if (drawer.isDrawerOpen(drawerLeft)) {
            return;
        }
        drawer.openDrawer(drawerLeft);
    }

    public void closeDrawers() {
        drawer.closeDrawers();
    }

    public void onResume() {
        messagesSlidingMenu.onResume();
        contactsSlidingMenu.onResume();
    }

    public boolean onBackPressed() {
        // Returns true only when a drawer was open and has now been closed, telling the caller the
        // back press was used up.
        if(drawer.isDrawerOpen(drawerLeft) || drawer.isDrawerOpen(drawerRight)) {
            drawer.closeDrawers();
            return true;
        }
        return false;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        handlers.onComplete(new SimpleCompleteResult(DRAWER_SLIDES));
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }


}
