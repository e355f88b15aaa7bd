/*
 * Rebuilds the grid's list by contact type rather than by text. performFiltering takes a source
 * list from ContactManager chosen by filterType and keeps the non-null contacts that pass that
 * type's predicate. publishResults hands the list to UserGridAdapter, sorts it by name and
 * redraws. The constraint text is ignored, so for a given type any string gives the same result.
 * setFilterType only stores the type, and the change shows on the next filter call.
 */
package com.belnonix.controller.contacts.adapters;

import android.content.Context;
import android.widget.Filter;

import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.local.UserGridTitles;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.RoboGuice;

public class UserGridFilter extends Filter {
	public static final String LIST_FILTER_COMPLETE = "ListFilterComplete";

	@Inject
	protected ApiParser parser;
	@Inject
	protected ContactManager contactManager;

	private UserGridAdapter adapter;
	/**
	 * Selects both the source list and the predicate. Starts as UserGridTitles.NONE.
	 */
	private int filterType;

	public UserGridFilter(Context context, UserGridAdapter adapter) {
		this.adapter = adapter;
		filterType = UserGridTitles.NONE;
		RoboGuice.injectMembers(context, this);
	}

	/**
	 * A null source list gives an empty result with count zero rather than an error.
	 */
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {

		FilterResults result = new FilterResults();

		List<RawContact> filteredData = new ArrayList<RawContact>();
		List<RawContact> all = getFilteredList();

		if (all != null) {
			for (RawContact contact : all) {
				if (contact != null && isValid(contact)) {
					filteredData.add(contact);
				}
			}
		}

		result.count = filteredData.size();
		result.values = filteredData;
		return result;
	}

	// 5: search results, 6: next, 7: partner, anything else: all contacts
	private List<RawContact> getFilteredList() {
		switch (filterType) {
		case UserGridTitles.PARTNER:
			return contactManager.getPartner();
		case UserGridTitles.NEXT:
			return contactManager.getNext();
		case UserGridTitles.SEARCH:
			return contactManager.getSearchResults();
		}
		return contactManager.getContacts();
	}

	// 0: visitors, 1: friends, 2: favorites, 3: blocked, anything else: no restriction
	private boolean isValid(RawContact contact) {
		switch (filterType) {
		case UserGridTitles.VISITORS:
			// Blocked contacts are left out of the visitors, friends and favorites types, so a
			// blocked friend appears only under the blocked type.
			return contact.isVisitor() && !contact.isBlocked();
		case UserGridTitles.FRIENDS:
			return contact.isFriend() && !contact.isBlocked();
		case UserGridTitles.FAVORITE:
			return contact.isFavorite() && !contact.isBlocked();
		case UserGridTitles.BLOCKED:
			return contact.isBlocked();
		}
		return true;
	}

	/**
	 * setValues stores the same list object that is then sorted in place, so the adapter ends up
	 * with the sorted order. A handlers listener notified by setValues hears of the swap before
	 * the sort, and the closing notifyDataSetChanged redraws with sorted data.
	 */
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.setValues((List<RawContact>) results.values);
		sortList((List<RawContact>) results.values);
		adapter.notifyDataSetChanged();
	}

	private void sortList(List<RawContact> list) {

		Collections.sort(list, new Comparator<RawContact>() {
			@Override
			public int compare(RawContact first, RawContact second) {
				// Contacts without a name sort before named ones, equal among themselves.
				// String.compareTo is case-sensitive, so "Zoe" sorts before "anna".
				if ((first == null || first.getName() == null) && (second == null || second.getName() == null)) {
					return 0;
				}
				if (second == null || second.getName() == null) {
					return 1;
				}
				if (first == null || first.getName() == null) {
					return -1;
				}
				return first.getName().compareTo(second.getName());
			}

		});
	}

	public int getFilterType() {
		return filterType;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}
}
