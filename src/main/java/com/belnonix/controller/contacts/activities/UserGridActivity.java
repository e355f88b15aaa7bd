/*
 * Shows one of four contact lists (visitors, friends, favorites, blocked) in a grid, switched by
 * radio buttons or by an intent extra. The chosen type is held in filterType and passed to the
 * UserGridAdapter, whose filter is rerun on resume, on clicks and on completion results.
 * Swipe-to-refresh runs the load command for the current type. The completion results that arrive
 * through onComplete stop the spinner and refilter. Tapping a cell opens the ContactMenu for that
 * contact, and back presses go to that menu first.
 */
package com.belnonix.controller.contacts.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonix.R;
import com.belnonix.controller.SwipableMenuActivity;
import com.belnonix.controller.contacts.adapters.UserGridAdapter;
import com.belnonix.controller.menu.ContactMenu;
import com.belnonix.controller.setup.commands.data.LoadBlackListCommand;
import com.belnonix.controller.setup.commands.data.LoadFavoritesCommand;
import com.belnonix.controller.setup.commands.data.LoadFriendsCommand;
import com.belnonix.controller.setup.commands.data.LoadVisitorsCommand;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.local.Measurement;
import com.belnonix.model.local.UserGridTitles;
import com.belnonix.utils.design.CellMeasurementsUtil;
import com.belnonix.view.SwipeRefreshLayoutForGrids;
import com.google.inject.Inject;

import java.util.ArrayList;

import pl.welrovia.vautils.model.results.IntegerResult;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class UserGridActivity extends SwipableMenuActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Intent extra holding the initial list type as an int; it is read once in setupFilterType and
     * defaults to VISITORS.
     */
    public static final String CONTACTS_FILTER = "ContactsFilter";
    /**
     * Result code that onComplete answers by switching type; the result must be an IntegerResult
     * carrying the new type, or it is ignored.
     */
    public static final String FILTER_TYPE_CHANGED = "FilterTypeChanged";

    @InjectView(R.id.users_grid)
    protected GridView gridUsers;
    @InjectView(R.id.title_lbl)
    protected TextView lblTitle;
    @InjectView(R.id.message_refresh)
    protected SwipeRefreshLayoutForGrids swipeRefresh;

    @InjectView(R.id.visitors_check)
    protected RadioButton checkVisitors;
    @InjectView(R.id.friends_check)
    protected RadioButton checkFriends;
    @InjectView(R.id.favorites_check)
    protected RadioButton checkFavorite;
    @InjectView(R.id.blocked_check)
    protected RadioButton checkBlocked;

    @InjectView(R.id.empty_view)
    protected TextView lblEmptyView;

    @Inject
    protected LoadVisitorsCommand loadVisitors;
    @Inject
    protected LoadFriendsCommand loadFriends;
    @Inject
    protected LoadFavoritesCommand loadFavorites;
    @Inject
    protected LoadBlackListCommand loadBlackList;

    @Inject
    protected CellMeasurementsUtil cellMeasurementsUtil;

    /**
     * Indexed by list type to get the title label; its length also bounds the type accepted from
     * the intent.
     */
    @InjectResource(R.array.user_grid_titles)
    protected String[] titles;

    private UserGridAdapter adapter;

    /**
     * Current list type; it decides the title, the checked button, the adapter's mode and which
     * command onRefresh runs.
     */
    private int filterType;

    private ContactMenu contactMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_grid);

        setup();
    }

    @Override
    protected void setup() {
        super.setup();

        // The grid is built before setupFilterType so that changeFilterType finds a non-null
        // adapter and passes it the type; setupGrid itself only passes the still-default
        // filterType. contactMenu is created last, so grid clicks and back presses depend on setup
        // having finished.
        setupButtons();
        setupGrid();
        setupFilterType();
        setupDrawerAndSwipe();
    }

    private void setupGrid() {

        View view = LayoutInflater.from(this).inflate(R.layout.user_grid_view, null);
        // A throwaway cell is inflated only to be measured, and its width becomes the grid's
        // column width.
        Measurement measurement = cellMeasurementsUtil.measureCell(this, view);
        gridUsers.setColumnWidth(measurement.getWidth());
        // The GridView shows lblEmptyView in place of the cells whenever the adapter has no items.
        gridUsers.setEmptyView(lblEmptyView);

        adapter = new UserGridAdapter(this, new ArrayList<RawContact>());
        adapter.setFilterType(filterType);
        gridUsers.setAdapter(adapter);

        gridUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RawContact contact = (RawContact) gridUsers.getItemAtPosition(position);
                // Clicks on positions that have no contact are ignored.
                if (contact == null)
                    return;

                contactMenu.setup(contact);
            }
        });
    }

    private void setupButtons() {
        checkBlocked.setOnClickListener(this);
        checkFavorite.setOnClickListener(this);
        checkFriends.setOnClickListener(this);
        checkVisitors.setOnClickListener(this);
    }

    private void setupDrawerAndSwipe() {
        contactMenu = new ContactMenu(this, this);

        swipeRefresh.setGridView(gridUsers);
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    protected void onFriendsStatusUpdate(SimpleCompleteResult output) {
        super.onFriendsStatusUpdate(output);

        filterCases();
    }

    private void setupFilterType() {
        Intent intent = getIntent();
        // A missing intent or a missing extra falls back to VISITORS.
        int filter = (intent != null ? intent.getIntExtra(CONTACTS_FILTER, UserGridTitles.VISITORS) : UserGridTitles.VISITORS);
        // Values at or past the end of titles are clamped to the last index, so with four titles
        // an extra of 7 becomes 3; titles[type] in changeFilterType depends on this.
        changeFilterType((filter >= titles.length ? titles.length - 1 : filter));
    }

    private void changeFilterType(int type) {
        filterType = type;

        lblTitle.setText(titles[type]);

        if (adapter != null)
            adapter.setFilterType(type);

        // A type outside the four known values leaves every radio button as it was.
        switch (type) {
            case UserGridTitles.VISITORS:
                checkVisitors.setChecked(true);
                break;
            case UserGridTitles.FRIENDS:
                checkFriends.setChecked(true);
                break;
            case UserGridTitles.FAVORITE:
                checkFavorite.setChecked(true);
                break;
            case UserGridTitles.BLOCKED:
                checkBlocked.setChecked(true);
                break;
        }
    }

    /**
     * Switches the type, then refilters so the grid shows the new list at once.
     */
    private void filterCases(int type) {
        changeFilterType(type);
        filterCases();
    }

    private void filterCases() {
        // Reruns the adapter's filter with an empty constraint, so the list is rebuilt from
        // current data rather than narrowed by search text.
        adapter.getFilter().filter("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilters each time the screen returns, picking up contact changes made while it was
        // away.
        filterCases();
    }

    @Override
    public void onClick(View view) {
        // Each radio button maps to one list type; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.visitors_check:
                filterCases(UserGridTitles.VISITORS);
                break;
            case R.id.friends_check:
                filterCases(UserGridTitles.FRIENDS);
                break;
            case R.id.favorites_check:
                filterCases(UserGridTitles.FAVORITE);
                break;
            case R.id.blocked_check:
                filterCases(UserGridTitles.BLOCKED);
                break;
        }
    }

    @Override
    public void onComplete(SimpleCompleteResult output) {
        super.onComplete(output);

        // Results without a code are ignored once the base class has seen them.
        if (output == null || output.getResultCode() == null)
            return;

        switch (output.getResultCode()) {
            // Load commands started by onRefresh end here: the spinner stops and the grid
            // refilters.
            case "FriendsLoadComplete":
            case "FavoritesLoadComplete":
            case "VisitorsLoadComplete":
            case "BlackListLoadComplete":
                onReloadComplete();
                break;
            case FILTER_TYPE_CHANGED:
                onFilterTypeChanged(output);
                break;
            case "FavoritesChanged":
            case "FriendsChanged":
                filterCases();
                break;
            case "ListHasChanged":
                // Besides refiltering, this also resumes the drawer menu so it reflects the
                // changed list.
                onListHasChanged();
                break;
        }
    }

    private void onListHasChanged() {
        drawerSlidingMenu.onResume();
        filterCases();
    }

    private void onReloadComplete() {
        swipeRefresh.setRefreshing(false);
        filterCases();
    }

    private void onFilterTypeChanged(SimpleCompleteResult output) {
        // A FILTER_TYPE_CHANGED result that is not an IntegerResult carries no type and is
        // dropped.
        if (!(output instanceof IntegerResult))
            return;

        IntegerResult result = (IntegerResult) output;
        filterCases(result.getValue());
    }

    @Override
    public void onRefresh() {
        // The spinner turns on here and is turned off by onReloadComplete or onError when the
        // command reports back.
        swipeRefresh.setRefreshing(true);
        switch (filterType) {
            case UserGridTitles.VISITORS:
                loadVisitors.execute(this, this);
                break;
            case UserGridTitles.FRIENDS:
                loadFriends.execute(this, this);
                break;
            case UserGridTitles.FAVORITE:
                loadFavorites.execute(this, this);
                break;
            case UserGridTitles.BLOCKED:
                loadBlackList.execute(this, this);
                break;
            default:
                // An unknown type starts no command, so the spinner is stopped at once; otherwise
                // nothing would ever stop it.
                swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onError(String error, Exception e) {
        // Any error stops the spinner; the grid keeps whatever it already showed.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        // If the contact menu handles the press, the activity stays open.
        if (contactMenu.onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The adapter is null if setup never reached setupGrid; otherwise recycleMask runs before
        // the base teardown.
        if (adapter != null)
            adapter.recycleMask();

        super.onDestroy();
    }
}
