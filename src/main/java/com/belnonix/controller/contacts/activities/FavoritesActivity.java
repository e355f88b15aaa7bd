/*
 * Lists favorite contacts with pull-to-refresh, swipe-to-delete and a sliding drawer menu, and
 * opens a chat for a tapped contact. The adapter starts empty and changes only when filterCases
 * re-runs its FavoritesListFilter. That happens on each resume, after a delete succeeds and after
 * a reload finishes. Delete and reload run as injected commands with this activity as their
 * listener, so their outcomes return by result code through onComplete or onError.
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
import com.belnonix.controller.contacts.adapters.FavoritesListFilter;
import com.belnonix.controller.contacts.commands.DeleteFavoriteCommand;
import com.belnonix.controller.menu.DrawerSlidingMenu;
import com.belnonix.controller.messages.activities.ChatActivity;
import com.belnonix.controller.setup.commands.data.LoadFavoritesCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.communication.SimpleContactRequest;
import com.belnonix.model.api.raw.RawContact;
import com.google.inject.Inject;

import java.util.ArrayList;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectView;

public class FavoritesActivity extends FinishableActivity implements OnSimpleCompleteListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The one swipe-menu index handled, as delete; onMenuItemClick ignores every other index.
     */
    private static final int ITEM_DELETE_INDEX = 0;

    @InjectView(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;
    @InjectView(R.id.message_refresh)
    protected SwipeRefreshLayout swipeRefresh;
    @InjectView(R.id.message_list)
    protected SwipeMenuListView listMessages;

    @Inject
    protected ContactManager contactManager;

    @Inject
    protected DeleteFavoriteCommand deleteFavorite;

    @Inject
    protected LoadFavoritesCommand loadFavorites;

    private ContactListAdapter adapter;
    private DrawerSlidingMenu drawerSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        setup();
    }

    private void setup() {
        // Must be created here before onResume runs, because onResume and onBackPressed both call
        // into it.
        drawerSlidingMenu = new DrawerSlidingMenu(this, this, drawerLayout);

        adapter = new ContactListAdapter(this, new ArrayList<>());
        // The filter is given the adapter. Nothing else in this activity adds rows, so the list
        // changes only through filterCases.
        adapter.setFilter(new FavoritesListFilter(this, adapter));
        listMessages.setAdapter(adapter);

        DeletableSwipeMenuCreator deletableSwipeMenuCreator = new DeletableSwipeMenuCreator(this);
        listMessages.setMenuCreator(deletableSwipeMenuCreator);
        listMessages.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case ITEM_DELETE_INDEX:
                        // Returns true when a contact was found and its delete request was sent,
                        // and false for an empty position.
                        return onItemDelete(position);
                    default:
                        return false;
                }
            }
        });

        listMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });

        swipeRefresh.setOnRefreshListener(this);
    }

    private boolean onListItemClick(int position) {
        RawContact contact = (RawContact) listMessages.getItemAtPosition(position);
        // A position without a contact opens nothing and returns false.
        if (contact == null)
            return false;

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra(ChatActivity.CURRENT_FRIENDS_ID, contact.getId());
        intent.putExtra(ChatActivity.CURRENT_FRIENDS_AVATAR, contact.getProfilpic());
        intent.putExtra(ChatActivity.TITLE, contact.getName());
        startActivity(intent);
        return true;
    }

    private boolean onItemDelete(int position) {
        RawContact contact = (RawContact) listMessages.getItemAtPosition(position);
        if (contact == null)
            return false;

        // Only the contact id is sent. The row stays visible until DeleteFavoriteComplete arrives
        // and triggers a re-filter.
        SimpleContactRequest simpleContactRequest = new SimpleContactRequest();
        simpleContactRequest.setContact_id(contact.getId());
        deleteFavorite.execute(this, this, simpleContactRequest);
        return true;
    }

    private void filterCases() {
        // Filter.filter runs asynchronously, so the rows update after this returns. All three
        // refresh points use the same empty constraint.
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
            case "DeleteFavoriteComplete":
                filterCases();
                break;
            case "FavoritesLoadComplete":
                // The spinner stops only here, on a successful reload, or in onError.
                swipeRefresh.setRefreshing(false);
                filterCases();
                break;
        }
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        // The outcome is handled in onComplete as FavoritesLoadComplete, or in onError.
        loadFavorites.execute(this, this);
    }

    @Override
    public void onError(String errorCode, Exception exception) {
        // Any error, including a failed delete, stops the refresh spinner and leaves the list as
        // it was.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        // The drawer gets the first chance to handle back. The activity goes back only when the
        // drawer returns false.
        if (drawerSlidingMenu.onBackPressed())
            return;
        super.onBackPressed();
    }
}
