/*
 * Replaces the adapter's rows with one of ContactManager's message lists, chosen by the manager's
 * current message filter; the typed text is ignored. performFiltering picks the list on Filter's
 * worker thread. publishResults then passes it to the adapter with setValues, sorts it newest
 * first and calls notifyDataSetChanged. Sorting runs after setValues but on the same list object,
 * so the adapter shows the sorted order.
 */
package com.belnonix.controller.messages.adapters;

import android.content.Context;
import android.widget.Filter;

import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.Message;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.RoboGuice;

public class MessageListFilter extends Filter
{
    public static final String LIST_FILTER_COMPLETE = "ListFilterComplete";

    @Inject
    protected ContactManager contactManager;
    @Inject
    protected ApiParser parser;

    private MessageListAdapter adapter;

    public MessageListFilter(Context context, MessageListAdapter adapter)
    {
        super();
        this.adapter = adapter;
        RoboGuice.injectMembers(context, this);
    }

    @Override
    protected FilterResults performFiltering(CharSequence text)
    {
        FilterResults results = new FilterResults();
        // The constraint text plays no part; only the manager's filter setting decides the result.
        List<Message> list = getMessageList();
        results.count = list.size();
        results.values = list;
        return results;
    }

    /**
     * The three named cases return the manager's lists as they are; any other filter value gets a
     * new empty list.
     */
    private List<Message> getMessageList()
    {
        switch (contactManager.getMessageFilter())
        {
            case NEW: return contactManager.getMessagesNew();
            case READ: return contactManager.getMessagesRead();
            case ANSWERED: return contactManager.getMessagesAnswered();
            default: return new ArrayList<Message>();
        }
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
        adapter.setValues((List<Message>) results.values);
        sortList((List<Message>) results.values);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorts in place with Collections.sort, which is stable, so messages with equal timestamps
     * keep their existing relative order.
     */
    private void sortList(final List<Message> list)
    {
        Collections.sort(list, new Comparator<Message>()
        {
            // newest first, entries without timestamp last
            @Override
            public int compare(Message msg1, Message msg2)
            {
                // Null messages or timestamps go last, equal among themselves. Larger timestamps go
                // first: "200" vs "100" gives -(200 - 100) = -100.
                if ((msg1 == null || msg1.getTimestamp() == null) && (msg2 == null || msg2.getTimestamp() == null)) return 0;
                if (msg2 == null || msg2.getTimestamp() == null) return -1;
                if (msg1 == null || msg1.getTimestamp() == null) return 1;
                return -(parser.string2int(msg1.getTimestamp()) - parser.string2int(msg2.getTimestamp()));
            }
        });
    }
}
