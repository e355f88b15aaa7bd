/*
 * Builds the right-hand drawer's contact list: a friends section and then a favorites section,
 * each opened by a header row, both filled from the contact manager. Pull-to-refresh runs the
 * load-contacts command with this object as its listener. The command's completion code rebuilds
 * the list and stops the spinner. Other result codes received in onComplete refresh both drawers
 * through the owning DrawerSlidingMenu, and some of them are also passed on to the activity's
 * handlers. Tapping a row opens the per-contact menu for that row. setMenu must be called before
 * any result or close click arrives, because mMenu starts out null.
 */
package com.belnonix.controller.menu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonix.R;
import com.belnonix.controller.contacts.adapters.ContactListAdapter;
import com.belnonix.controller.setup.commands.data.LoadContactsCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.raw.RawContact;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class ContactsSlidingMenu implements OnSimpleCompleteListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    public static final String CHAT_CHANGED = "ChatChanged";
    public static final String FRIENDS_CHANGED = "FriendsChanged";
    public static final String FAVORITES_CHANGED = "FavoritesChanged";
    private final static int DELETE_INDEX = 0;


    @Inject
    protected ContactManager contactManager;
    @Inject
    protected LoadContactsCommand loadContacts;

    @InjectResource(R.string.favorites)
    protected String favorites;
    @InjectResource(R.string.friends)
    protected String friends;

    private Activity context;
    private View drawer;
    private ContactMenu contactMenu;
    private ContactListAdapter adapter;
    private DrawerSlidingMenu mMenu;
    private SwipeRefreshLayout swipeRefresh;
    private OnSimpleCompleteListener handlers;

    protected ListView listContacts;

    /**
     * Injection has to run before setup, because setup reaches setupList, which reads
     * contactManager and the injected section titles; reversing the two calls would read null
     * fields.
     */
    public ContactsSlidingMenu(Activity context, OnSimpleCompleteListener handlers, View drawer) {
        this.context = context;
        this.drawer = drawer;
        this.handlers = handlers;
        RoboGuice.injectMembers(context, this);
        setup();
    }

    public void setMenu(DrawerSlidingMenu mMenu) {
        this.mMenu = mMenu;
    }

    private void setup() {
        swipeRefresh = (SwipeRefreshLayout) drawer.findViewById(R.id.message_refresh);
        swipeRefresh.setOnRefreshListener(this);

        drawer.findViewById(R.id.close_btn).setOnClickListener(this);

        contactMenu = new ContactMenu(context, this);

        listContacts = (ListView) drawer.findViewById(R.id.contacts_list);
        adapter = new ContactListAdapter(context, new ArrayList<RawContact>(), this);
        listContacts.setAdapter(adapter);
        listContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RawContact contact = (RawContact)listContacts.getItemAtPosition(position);
                // Positions that return no item are ignored, so the contact menu is never set up
                // with null.
                if(contact == null) {
                    return;
                }
                contactMenu.setup(contact);
            }
        });

        setupList();
    }


    /**
     * Rebuilds every row from scratch on each call and hands the new list to the adapter. A
     * contact that is both friend and favorite appears in both sections, because the duplicate
     * check only matches an added row with the same id that also has the same flag. Example: A is
     * friend and favorite, B is friend only; the rows are friends header, A, B, favorites header,
     * A. Both headers carry TITLE_ID as their id.
     */
    private void setupList() {
        List<RawContact> contacts = new ArrayList<>();

        RawContact friendsHeader = new RawContact();
        friendsHeader.setId(ContactListAdapter.TITLE_ID);
        friendsHeader.setName(friends);
        contacts.add(friendsHeader);

        for (RawContact cont : contactManager.getContacts()) {
            if (cont == null || !cont.isFriend()) {
                continue;
            }
            // Drops a contact whose id already appears on an added friend row, so repeated ids
            // from the manager give one row. A contact with a null id never matches and is always
            // added.
            boolean found = false;
            for (RawContact addedContact : contacts) {
                if (!isSameItem(addedContact, cont)) {
                    continue;
                }
                if (!addedContact.isFriend()) {
                    continue;
                }
                found = true;
                break;
            }
            if (!found) {
                contacts.add(cont);
            }
        }

        RawContact favoritesHeader = new RawContact();
        favoritesHeader.setId(ContactListAdapter.TITLE_ID);
        favoritesHeader.setName(favorites);
        contacts.add(favoritesHeader);

        for (RawContact cont : contactManager.getContacts()) {
            if (cont == null || !cont.isFavorite()) {
                continue;
            }
            // Same duplicate rule as the friends pass, here checked against rows that are
            // favorites.
            boolean found = false;
            for (RawContact addedContact : contacts) {
                if (!isSameItem(addedContact, cont)) {
                    continue;
                }
                if (!addedContact.isFavorite()) {
                    continue;
                }
                found = true;
                break;
            }
            if (!found) {
                contacts.add(cont);
            }
        }

        // The adapter is created in setup before the first call, so the list is handed over on
        // every rebuild.
        if (adapter != null) {
            adapter.setValuesWithNotify(contacts);
        }

    }

    /**
     * Both ids must be non-null and equal. A null id on either side counts as a different item.
     */
    private boolean isSameItem(RawContact addedContact, RawContact contact) {
        return addedContact.getId() != null && contact.getId() != null && addedContact.getId().equals(contact.getId());
    }

    private void filterCases() {
        setupList();
    }


    @Override
    public void onRefresh() {
        // The spinner is shown before the command runs. It is cleared again on
        // LoadContactsComplete or in onError.
        this.swipeRefresh.setRefreshing(true);
        loadContacts.execute(context, this);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null || result.getResultCode() == null) {
            return;
        }


        // DataSetChanged and ListHasChanged refresh both drawers and report FRIENDS_CHANGED to the
        // handlers; FriendInvited only refreshes. mMenu.onResume calls back into this class's
        // onResume and rebuilds this list. Unlisted codes are ignored.
        switch (result.getResultCode()){
            case "DataSetChanged":
            case "ListHasChanged":
                mMenu.onResume();
                handlers.onComplete(new SimpleCompleteResult(FRIENDS_CHANGED));
                break;
            case "FriendInvited":
                mMenu.onResume();
                break;
            case "LoadContactsComplete":
                // The refresh ends here, and the list is rebuilt from the freshly loaded contacts.
                swipeRefresh.setRefreshing(false);
                filterCases();
                break;
        }
    }

    @Override
    public void onError(String message, Exception ex) {
        // The message is dropped; only the spinner is stopped, so the current rows stay.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                mMenu.closeDrawers();
                break;
        }
    }

    public void onResume() {
        filterCases();
    }
}
