/*
 * Reloads the chat list for ChatListAdapter through Android's Filter: the constraint is ignored,
 * and performFiltering takes the whole chat message list from ContactManager. publishResults then
 * sorts that list with ApiParser, passes it to the adapter's setValues, and redraws the list.
 */
package com.belnonix.controller.messages.adapters;

import android.content.Context;
import android.widget.Filter;

import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.ChatMessage;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.List;

import roboguice.RoboGuice;

/**
 * Filter that takes the chat messages from the ContactManager, sorts them and hands them to the adapter.
 */
public class ChatListFilter extends Filter {

    public static final String NO_SCROLL ="NoScroll";
    /**
     * Result code that ChatListAdapter.setValues sends to its handlers after each publish.
     */
    public static final String LIST_FILTER_COMPLETE = "ListFilterComplete";
    private ChatListAdapter adapter;

    @Inject
    protected ContactManager contactManager;
    @Inject
    protected ApiParser parser;

    public ChatListFilter(Context context, ChatListAdapter adapter) {
        this.adapter = adapter;
        RoboGuice.injectMembers(context, this);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        List<ChatMessage> source =  contactManager.getChatMessages();
        results.count = source.size();
        results.values = source;
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        List<ChatMessage> modifiedValues = (List<ChatMessage>)results.values;
        parser.sortList(modifiedValues);
        // setValues first reports LIST_FILTER_COMPLETE to the adapter's handlers, then the redraw
        // follows.
        adapter.setValues(modifiedValues);
        adapter.notifyDataSetChanged();
    }


}
