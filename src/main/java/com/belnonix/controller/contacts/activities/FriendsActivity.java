/*
 * Lists friend contacts with pull-to-refresh, swipe-to-delete and a sliding drawer menu, and opens
 * a chat for a tapped contact. The adapter begins with no rows and changes only when filterCases
 * re-runs its FriendsListFilter. That happens on each resume, after DeleteFriendComplete and after
 * FriendsLoadComplete. The injected delete and load commands report back to this activity, so
 * results arrive by code in onComplete, and failures arrive in onError.
 */
package com.belnonix.controller.contacts.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.belnonix.R;
import com.belnonix.controller.messages.adapters.DeletableSwipeMenuCreator;
import com.belnonix.controller.FinishableActivity;
import com.belnonix.controller.contacts.adapters.ContactListAdapter;
import com.belnonix.controller.contacts.adapters.FriendsListFilter;
import com.belnonix.controller.contacts.commands.DeleteFriendCommand;
import com.belnonix.controller.menu.DrawerSlidingMenu;
import com.belnonix.controller.messages.activities.ChatActivity;
import com.belnonix.controller.setup.commands.data.LoadFriendsCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.communication.SimpleContactRequest;
import com.belnonix.model.api.raw.RawContact;
import com.google.inject.Inject;

import java.util.ArrayList;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectView;

public class FriendsActivity extends FinishableActivity implements OnSimpleCompleteListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The swipe-menu index treated as delete; other indexes return false without doing anything.
     */
    private static final int DELETE_INDEX = 0;
    @InjectView(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;
    @InjectView(R.id.message_refresh)
    protected SwipeRefreshLayout swipeRefresh;
    @InjectView(R.id.message_list)
    protected SwipeMenuListView listMessages;

    @Inject
    protected ContactManager contactManager;

    @Inject
    protected DeleteFriendCommand deleteFriend;

    @Inject
    protected LoadFriendsCommand loadFriends;

    private ContactListAdapter adapter;
    private DrawerSlidingMenu drawerSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        setup();
    }

    private void setup() {
        // Built before onResume and onBackPressed, which both forward to it, so it must be set up
        // here in onCreate.
        drawerSlidingMenu = new DrawerSlidingMenu(this, this, drawerLayout);

        adapter = new ContactListAdapter(this, new ArrayList<>());
        // The filter is handed the adapter, and it is the only path by which rows change in this
        // activity.
        adapter.setFilter(new FriendsListFilter(this, adapter));
        listMessages.setAdapter(adapter);
        listMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RawContact contact = (RawContact) listMessages.getItemAtPosition(position);
                // Tapping an empty position does nothing. Otherwise ChatActivity gets the
                // contact's id, avatar and name.
                if (contact == null)
                    return;

                Intent intent = new Intent(FriendsActivity.this, ChatActivity.class);
                intent.putExtra(ChatActivity.CURRENT_FRIENDS_ID, contact.getId());
                intent.putExtra(ChatActivity.CURRENT_FRIENDS_AVATAR, contact.getProfilpic());
                intent.putExtra(ChatActivity.TITLE, contact.getName());
                startActivity(intent);
            }
        });

        DeletableSwipeMenuCreator deletableSwipeMenuCreator = new DeletableSwipeMenuCreator(this);
        listMessages.setMenuCreator(deletableSwipeMenuCreator);
        listMessages.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case DELETE_INDEX:
                        // True means a contact was found and its delete request was sent. False
                        // means the position held no contact.
                        return onItemDelete(position);
                    default:
                        return false;
                }
            }
        });

        swipeRefresh.setOnRefreshListener(this);
    }

    private boolean onItemDelete(int position) {
        RawContact contact = (RawContact) listMessages.getItemAtPosition(position);
        if (contact == null)
            return false;

        SimpleContactRequest simpleContactRequest = new SimpleContactRequest();
        // Only the contact id is sent. The row disappears only after DeleteFriendComplete re-runs
        // the filter.
        simpleContactRequest.setContact_id(contact.getId());
        deleteFriend.execute(this, this, simpleContactRequest);
        return true;
    }

    private void filterCases() {
        // Filter.filter is asynchronous, so the list changes after this call returns. The same
        // empty constraint is used on resume, after a delete and after a reload.
        adapter.getFilter().filter("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        drawerSlidingMenu.onResume();
        filterCases();
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null || result.getResultCode() == null)
            return;

        switch (result.getResultCode()) {
            case "DeleteFriendComplete":
                filterCases();
                break;
            case "FriendsLoadComplete":
                // The spinner is cleared here on a successful reload, or in onError on a failure.
                swipeRefresh.setRefreshing(false);
                filterCases();
                break;
        }
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        // The result comes back as FriendsLoadComplete in onComplete, or through onError.
        loadFriends.execute(this, this);
    }

    @Override
    public void onError(String errorCode, Exception exception) {
        // Any error, including a failed delete, clears the spinner and leaves the current rows in
        // place.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        // The drawer handles back first. Only a false return lets the activity itself go back.
        if (drawerSlidingMenu.onBackPressed())
            return;
        super.onBackPressed();
    }
}
