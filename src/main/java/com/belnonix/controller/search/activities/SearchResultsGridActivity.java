/*
 * Shows contacts in a grid whose column width is measured from one inflated cell, with a filter
 * type read from the launching intent and defaulting to SEARCH. The adapter starts empty and its
 * filter is re-run with an empty constraint on every resume. A swipe, or a ListHasChanged result,
 * re-executes the most recent search request when the filter type is SEARCH and otherwise just
 * repeats the resume work; a SearchComplete result then repeats that resume work too. Tapping a
 * contact opens the contact menu, which gets first chance at the back button.
 */
package com.belnonix.controller.search.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonix.R;
import com.belnonix.controller.SwipableMenuActivity;
import com.belnonix.controller.contacts.adapters.UserGridAdapter;
import com.belnonix.controller.menu.ContactMenu;
import com.belnonix.controller.search.commands.SearchCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.local.UserGridTitles;
import com.belnonix.view.SwipeRefreshLayoutForGrids;
import com.google.inject.Inject;

import java.util.ArrayList;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectView;

public class SearchResultsGridActivity extends SwipableMenuActivity implements
        SwipeRefreshLayout.OnRefreshListener
{
    public static final String FILTER_TYPE = "FilterType";

    @InjectView(R.id.users_grid)
    protected GridView gridUsers;
    @InjectView(R.id.message_refresh)
    protected SwipeRefreshLayoutForGrids swipeRefresh;
    @InjectView(R.id.empty_view)
    protected TextView lblEmptyView;

    @Inject
    protected SearchCommand search;
    @Inject
    protected ContactManager contactManager;

    private UserGridAdapter adapter;
    private ContactMenu contactMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_results_grid);
        setup();
    }

    @Override
    protected void setup()
    {
        super.setup();

        setupGrid();
        setupDrawerAndSwipeRefresh();
    }

    private void setupGrid()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View root = inflater.inflate(R.layout.user_grid_view, null);
        // Measuring once here gives every column the natural width of one cell.
        int width = measureCellWidth(this, root);
        gridUsers.setColumnWidth(width);

        adapter = new UserGridAdapter(this, new ArrayList<RawContact>());
        adapter.setFilterType(getFilterType());
        gridUsers.setAdapter(adapter);
        gridUsers.setEmptyView(lblEmptyView);
        gridUsers.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Items without a contact or id are ignored; the menu gets the copy looked up from
                // contactManager by id rather than the grid's own item.
                RawContact contact = (RawContact) gridUsers.getItemAtPosition(position);
                if (contact != null && contact.getId() != null)
                {
                    contact = contactManager.getContactByIdAnywhere(contact.getId());
                    contactMenu.setup(contact);
                }
            }
        });
    }

    private int getFilterType()
    {
        Intent intent = getIntent();
        if (intent != null)
            return intent.getIntExtra(FILTER_TYPE, UserGridTitles.SEARCH);
        return UserGridTitles.SEARCH;
    }

    private int measureCellWidth(Context context, View cell)
    {
        FrameLayout parent = new FrameLayout(context);
        // The cell is attached to a temporary parent so its wrap_content layout params take part
        // in measurement, and is removed afterwards so it is left without a parent.
        parent.addView(cell, new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        cell.forceLayout();
        cell.measure(1000, 1000);
        int cellWidth = cell.getMeasuredWidth();
        parent.removeAllViews();

        return cellWidth;
    }

    private void setupDrawerAndSwipeRefresh()
    {
        swipeRefresh.setGridView(gridUsers);
        swipeRefresh.setOnRefreshListener(this);

        contactMenu = new ContactMenu(this, this);
    }

    private void filterCases()
    {
        // An empty constraint is passed each time; what the grid then shows is decided by the
        // adapter's filter together with its filter type.
        adapter.getFilter().filter("");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resuming clears the refresh indicator, so results arriving as SearchComplete end a swipe
        // refresh here.
        swipeRefresh.setRefreshing(false);
        filterCases();
    }

    @Override
    public void onBackPressed()
    {
        // The menu consumes the press when it returns true, and the activity is only left
        // otherwise.
        if (contactMenu.onBackPressed())
            return;

        super.onBackPressed();
    }

    @Override
    public void onComplete(SimpleCompleteResult result)
    {
        // The base class sees every result first, including ones ignored below.
        super.onComplete(result);
        if (result == null || result.getResultCode() == null)
            return;

        switch (result.getResultCode())
        {
            case "ListHasChanged":
                refreshList(true);
                return;
            case "SearchComplete":
                onResume();
                return;
        }
    }

    @Override
    public void onRefresh()
    {
        refreshList(false);
    }

    private void refreshList(boolean isSilent)
    {
        // only the search filter re-runs the last search; the others just re-filter
        if (getFilterType() == UserGridTitles.SEARCH)
        {
            // A swipe (isSilent false) keeps the indicator showing until the search completes or
            // fails; a ListHasChanged refresh passes true and shows none.
            swipeRefresh.setRefreshing(!isSilent);
            search.setNotSilent(isSilent);
            search.execute(this, this, contactManager.getRecentSearchRequest());
        } else
            onResume();
    }

    @Override
    public void onError(String errorCode, Exception e)
    {
        // Only the indicator is reset; the grid keeps its current contents.
        swipeRefresh.setRefreshing(false);
    }
}
