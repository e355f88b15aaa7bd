/*
 * Shows the home dashboard: credit and new-message counters, shortcut buttons, and four horizontal
 * contact strips (Mow, visitors, partner, next) built from ContactManager data. setup() binds
 * listeners and builds one UserGridAdapter per strip, and later refreshes hand fresh lists to
 * those same adapters. Pull-to-refresh runs LoadDashboardDataCommand with this activity as
 * listener, and its result codes arrive in onComplete to stop the spinner or redraw the strips.
 * Tapping a contact opens ContactMenu, which also gets first claim on the back key.
 */
package com.belnonix.controller.dashboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonix.R;
import com.belnonix.controller.SwipableMenuActivity;
import com.belnonix.controller.buycoins.activities.BuyCoinsActivity;
import com.belnonix.controller.contacts.activities.UserGridActivity;
import com.belnonix.controller.contacts.adapters.UserGridAdapter;
import com.belnonix.controller.menu.ContactMenu;
import com.belnonix.controller.messages.activities.MessagesActivity;
import com.belnonix.controller.search.activities.SearchActivity;
import com.belnonix.controller.search.activities.SearchResultsGridActivity;
import com.belnonix.controller.setup.commands.data.LoadDashboardDataCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.Message;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.local.Measurement;
import com.belnonix.model.local.UserGridTitles;
import com.belnonix.utils.design.CellMeasurementsUtil;
import com.google.inject.Inject;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectView;

public class DashboardActivity extends SwipableMenuActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /**
     * Caps the visitor, partner and next strips at ten contacts each; the Mow strip has no cap.
     */
    public static final int SMALL_CONTACTS_LIMIT = 10;

    @InjectView(R.id.dashboard_refresh)
    protected SwipeRefreshLayout swipeRefresh;

    @InjectView(R.id.dashboard_funcoins_btn)
    protected View btnFuncoins;
    @InjectView(R.id.dashboard_messages_btn)
    protected View btnMessages;
    @InjectView(R.id.dashboard_search_btn)
    protected View btnSearch;

    @InjectView(R.id.visitors_btn)
    protected View btnVisitors;
    @InjectView(R.id.partner_btn)
    protected View btnPartner;
    @InjectView(R.id.next_btn)
    protected View btnNext;

    @InjectView(R.id.dashboard_funcoins_lbl)
    protected TextView lblFuncoins;
    @InjectView(R.id.dashboard_messages_lbl)
    protected TextView lblMessages;

    @InjectView(R.id.mow_list)
    protected HListView listMow;

    @InjectView(R.id.mow_empty_view)
    protected TextView emptyMow;

    @InjectView(R.id.visitors_list)
    protected HListView listVisitors;

    @InjectView(R.id.visitors_empty_view)
    protected TextView emptyVisitors;

    @InjectView(R.id.partner_list)
    protected HListView listPartner;

    @InjectView(R.id.partner_empty_view)
    protected TextView emptyPartner;

    @InjectView(R.id.next_list)
    protected HListView listNext;

    @InjectView(R.id.next_empty_view)
    protected TextView emptyNext;

    /**
     * Created in setupOthers; both the item-click listeners and onBackPressed use it.
     */
    protected ContactMenu contactMenu;

    private UserGridAdapter adapterMow;
    private UserGridAdapter adapterVisitors;
    private UserGridAdapter adapterPartner;
    private UserGridAdapter adapterNext;

    @Inject
    protected ContactManager contactManager;

    @Inject
    protected UserManager userManager;

    @Inject
    protected CellMeasurementsUtil cellMeasurementsUtil;

    /**
     * Runs on swipe-to-refresh and reports back through onComplete or onError on this activity.
     */
    @Inject
    protected LoadDashboardDataCommand loadDashboardData;

    /**
     * setupLists must run before updateLists, because it is what assigns the four adapter fields.
     */
    @Override
    protected void setup() {
        super.setup();
        setupOthers();
        setupButtons();
        setupLists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup() dereferences the view fields, so it has to come after the layout is set.
        setContentView(R.layout.activity_dashboard);
        setup();
    }

    private void setupButtons() {
        btnFuncoins.setOnClickListener(this);
        btnMessages.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnVisitors.setOnClickListener(this);
        btnPartner.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    /**
     * Re-reads the credit count and the new-message count from the managers, so it can be called
     * whenever either may have changed.
     */
    private void setupLabels() {
        lblFuncoins.setText("" + userManager.getCredits());
        List<Message> messages = contactManager.getMessagesNew();
        // A null list counts as zero messages; the list is fetched a second time to take its size.
        int size = (messages != null) ? contactManager.getMessagesNew().size() : 0;
        // INVISIBLE rather than GONE hides a zero count while keeping the badge's space in the
        // layout.
        lblMessages.setVisibility((size > 0) ? View.VISIBLE : View.INVISIBLE);
        lblMessages.setText("" + size);
    }

    private void setupLists() {
        adapterMow = setupDashboardList(listMow, emptyMow, contactManager.getMow(), R.layout.user_grid_view_shrunked);
        adapterVisitors = setupDashboardList(listVisitors, emptyVisitors, setupVisitorList(), R.layout.user_grid_view_shrunked);
        adapterPartner = setupSmallList(listPartner, emptyPartner, contactManager.getPartner());
        adapterNext = setupSmallList(listNext, emptyNext, contactManager.getNext());
    }

    /**
     * Gives the existing adapters new data instead of rebuilding the strips.
     */
    private void updateLists() {
        updateDashboardList(adapterMow, contactManager.getMow());
        updateDashboardList(adapterVisitors, setupVisitorList());
        updateSmallList(adapterPartner, contactManager.getPartner());
        updateSmallList(adapterNext, contactManager.getNext());
    }

    /**
     * Walks every contact in order and keeps the first ten non-null visitors. Blocked ones are
     * removed later, so the strip can show fewer: with twelve visitors of which three among the
     * first ten are blocked, seven appear.
     */
    private List<RawContact> setupVisitorList() {
        List<RawContact> visitors = new ArrayList<RawContact>();
        int visitorsCount = 0;
        for (RawContact contact : contactManager.getContacts()) {
            if (contact != null && contact.isVisitor() && visitorsCount < SMALL_CONTACTS_LIMIT) {
                visitors.add(contact);
                visitorsCount++;
            }
        }
        return visitors;
    }

    /**
     * Filters out blocked contacts, attaches a new adapter and the empty view, wires item clicks,
     * and sets the strip height from one measured cell. The returned adapter is kept so later
     * updates can reuse it.
     */
    private UserGridAdapter setupDashboardList(HListView list, View emptyView, List<RawContact> contacts, int layoutId) {
        List<RawContact> contactsWithoutBlacklist = removeBlacklistContacts(contacts);
        UserGridAdapter adapter = new UserGridAdapter(this, R.drawable.dashboard_avatar,
                R.drawable.dashboard_avatar_male, layoutId, contactsWithoutBlacklist);
        list.setAdapter(adapter);
        list.setEmptyView(emptyView);
        list.setOnItemClickListener(createContactListListener(list));
        measureList(list, layoutId);
        return adapter;
    }

    /**
     * Blocked contacts are removed before the cap, so the cap counts only visible ones: fifteen
     * unblocked contacts give the first ten.
     */
    private UserGridAdapter setupSmallList(HListView list, View emptyView, List<RawContact> contacts) {
        List<RawContact> contactsWithoutBlacklist = removeBlacklistContacts(contacts);
        List<RawContact> filteredContacts = (contactsWithoutBlacklist.size() > SMALL_CONTACTS_LIMIT) ?
                contactsWithoutBlacklist.subList(0, SMALL_CONTACTS_LIMIT) : contactsWithoutBlacklist;
        return setupDashboardList(list, emptyView, filteredContacts, R.layout.user_grid_view_shrunked);
    }

    /**
     * Filters blocked contacts again on every update, because the manager's lists still include
     * them.
     */
    private void updateDashboardList(UserGridAdapter adapter, List<RawContact> contacts) {
        adapter.setValuesWithNotify(removeBlacklistContacts(contacts));
    }

    /**
     * Always returns a new list and never null; null or empty input gives an empty list, and null
     * entries are dropped along with blocked contacts.
     */
    private List<RawContact> removeBlacklistContacts(List<RawContact> contacts) {
        List<RawContact> list = new ArrayList<>();
        if (contacts != null && !contacts.isEmpty()) {
            for (RawContact contact : contacts) {
                if (contact != null && !contact.isBlocked()) {
                    list.add(contact);
                }
            }
        }
        return list;
    }

    /**
     * Applies the same filter-then-cap rule as setupSmallList so a refresh cannot grow a strip
     * past ten.
     */
    private void updateSmallList(UserGridAdapter adapter, List<RawContact> contacts) {
        List<RawContact> contactsWithoutBlacklist = removeBlacklistContacts(contacts);
        List<RawContact> filteredContacts = (contactsWithoutBlacklist.size() > SMALL_CONTACTS_LIMIT) ?
                contactsWithoutBlacklist.subList(0, SMALL_CONTACTS_LIMIT) : contactsWithoutBlacklist;
        adapter.setValuesWithNotify(filteredContacts);
    }

    /**
     * The list is captured so the tapped row can be read from that strip's own adapter.
     */
    private AdapterView.OnItemClickListener createContactListListener(final HListView list) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RawContact externalContact = (RawContact)list.getItemAtPosition(position);
                if (externalContact != null && externalContact.getId() != null) {
                    // The row's contact is only used for its id; the menu gets the manager's copy,
                    // found by that id.
                    RawContact contact = contactManager.getContactByIdAnywhere(externalContact.getId());
                    contactMenu.setup(contact);
                }
            }
        };
    }

    /**
     * Inflates one item layout without a parent, measures it, and sets the strip height to that
     * cell height so a single row fits exactly.
     */
    private Measurement measureList(HListView list, int layoutId) {
        View listItemView = LayoutInflater.from(this).inflate(layoutId, null);
        Measurement measurement = cellMeasurementsUtil.measureCell(this, listItemView);
        // The cast requires the strip's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)list.getLayoutParams();
        params.height = measurement.getHeight();
        list.setLayoutParams(params);
        return measurement;
    }

    private void setupOthers() {
        swipeRefresh.setOnRefreshListener(this);
        contactMenu = new ContactMenu(this, this);
    }

    /**
     * A new-message broadcast can change the unread count, so the badge is recomputed.
     */
    @Override
    protected void onNewMessageBroadcast(SimpleCompleteResult data) {
        super.onNewMessageBroadcast(data);
        setupLabels();
    }

    @Override
    protected void onFuncoinsUpdate() {
        super.onFuncoinsUpdate();
        setupLabels();
    }

    /**
     * Visitors opens UserGridActivity with a contacts filter, while partner and next open
     * SearchResultsGridActivity with a filter type.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dashboard_funcoins_btn: {
                redirectToActivity(BuyCoinsActivity.class);
                break;
            }
            case R.id.dashboard_messages_btn: {
                redirectToActivity(MessagesActivity.class);
                break;
            }
            case R.id.dashboard_search_btn: {
                redirectToActivity(SearchActivity.class);
                break;
            }
            case R.id.visitors_btn: {
                redirectToUserGrid(UserGridTitles.VISITORS);
                break;
            }
            case R.id.partner_btn: {
                redirectToSearchResultsGrid(UserGridTitles.PARTNER);
                break;
            }
            case R.id.next_btn: {
                redirectToSearchResultsGrid(UserGridTitles.NEXT);
                break;
            }
        }
    }

    private void redirectToActivity(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    private void redirectToSearchResultsGrid(int filterType) {
        Intent intent = new Intent(this, SearchResultsGridActivity.class);
        intent.putExtra(SearchResultsGridActivity.FILTER_TYPE, filterType);
        startActivity(intent);
    }

    private void redirectToUserGrid(int contactsFilter) {
        Intent intent = new Intent(this, UserGridActivity.class);
        intent.putExtra(UserGridActivity.CONTACTS_FILTER, contactsFilter);
        startActivity(intent);
    }

    /**
     * The spinner is stopped again in onUpdateComplete on success or in onError on failure.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadDashboardData.execute(this, this);
    }

    @Override
    public void onError(String message, Exception e) {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Rebuilds strip contents and counters each time the screen returns to the front, so they
     * match the managers' current data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateLists();
        setupLabels();
    }

    /**
     * ContactMenu returns true when it used the back press itself; only otherwise does the
     * activity handle it.
     */
    @Override
    public void onBackPressed() {
        if (!contactMenu.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The parent class sees every result first; a null result or result code is ignored.
     */
    @Override
    public void onComplete(SimpleCompleteResult result) {
        super.onComplete(result);
        if (result != null && result.getResultCode() != null) {
            switch (result.getResultCode()) {
                case "DashboardLoadComplete": {
                    onUpdateComplete();
                    break;
                }
                case "ListHasChanged": {
                    // Both the drawer menu and the strips are refreshed, since either may show the
                    // changed list.
                    drawerSlidingMenu.onResume();
                    updateLists();
                    break;
                }
                case "FuncoinsHasChanged": {
                    onFuncoinsUpdate();
                    break;
                }
                case "FriendInvited":{
                    drawerSlidingMenu.onResume();
                }
            }
        }
    }

    /**
     * Called for DashboardLoadComplete: ends the refresh animation and redraws the strips from the
     * newly loaded data.
     */
    private void onUpdateComplete() {
        swipeRefresh.setRefreshing(false);
        updateLists();
    }
}
