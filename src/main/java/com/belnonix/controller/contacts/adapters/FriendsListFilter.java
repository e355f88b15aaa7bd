/*
 * Builds the friends list for a ContactListAdapter. performFiltering ignores the constraint and
 * keeps each non-null ContactManager contact whose isFriend is true. publishResults gives that
 * list to the adapter, sorts it by name in place, then redraws.
 */
package com.belnonix.controller.contacts.adapters;

import android.content.Context;
import android.widget.Filter;

import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.RoboGuice;

public class FriendsListFilter extends Filter {
    public static final String LIST_FILTER_COMPLETE = "ListFilterComplete";

    @Inject
    protected ApiParser parser;
    @Inject
    protected ContactManager contactManager;

    private ContactListAdapter adapter;

    /**
     * Fills parser and contactManager by injection, which must finish before any filtering runs.
     */
    public FriendsListFilter(Context context, ContactListAdapter listAdapter) {
        this.adapter = listAdapter;

        RoboGuice.injectMembers(context, this);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraints) {
        FilterResults results = new FilterResults();
        List<RawContact> values = new ArrayList<>();

        // When ContactManager has no contact list, the result is an empty list, never null.
        if (contactManager.getContacts() != null) {
            for (RawContact value : contactManager.getContacts()) {
                if (value != null && value.isFriend())
                    values.add(value);
            }
        }

        results.count = values.size();
        results.values = values;

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // setValues stores this exact list object, so sorting it afterwards changes the adapter's
        // order; the listener hears of the change before the sort, and the redraw comes after it.
        adapter.setValues((List<RawContact>) results.values);
        sortList((List<RawContact>) results.values);
        adapter.notifyDataSetChanged();
    }

    private void sortList(List<RawContact> list) {
        Collections.sort(list, new Comparator<RawContact>() {
            @Override
            public int compare(RawContact lc, RawContact rc) {
                // Null entries and entries without a name sort to the front, equal among
                // themselves. Names compare case-sensitively, so "Zoe" sorts before "anna".
                if ((lc == null || lc.getName() == null) && (rc == null || rc.getName() == null))
                    return 0;
                // Only rc lacks a name at this point, so lc sorts after it.
                if (rc == null || rc.getName() == null)
                    return 1;
                if (lc == null || lc.getName() == null)
                    return -1;

                return lc.getName().compareTo(rc.getName());
            }
        });
    }
}
