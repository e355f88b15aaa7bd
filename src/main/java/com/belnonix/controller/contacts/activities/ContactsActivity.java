/*
 * Shows two message lists, friends and favorites, each stretched to its full height inside the
 * layout, and opens a chat when a row is tapped. Both adapters start empty and receive this
 * activity as their listener. Every resume re-runs both filters. A DataSetChanged result arriving
 * through onComplete resizes both lists to fit their current item counts.
 */
package com.belnonix.controller.contacts.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnonix.R;
import com.belnonix.controller.messages.activities.ChatActivity;
import com.belnonix.controller.messages.adapters.MessageListAdapter;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.Message;
import com.google.inject.Inject;

import java.util.ArrayList;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ContactsActivity extends RoboActivity implements OnSimpleCompleteListener, View.OnClickListener {

    @InjectView(R.id.left_menu_btn)
    protected View btnBack;
    @InjectView(R.id.friends_list)
    protected ListView listFriends;
    @InjectView(R.id.favorites_list)
    protected ListView listFavorites;

    @Inject
    protected ContactManager contactManager;

    private MessageListAdapter friendsAdapter;
    private MessageListAdapter favoritesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        setup();
    }

    private void setup() {
        btnBack.setOnClickListener(this);

        friendsAdapter = new MessageListAdapter(this, new ArrayList<>(), this);
        favoritesAdapter = new MessageListAdapter(this, new ArrayList<>(), this);

        setupList(listFriends, friendsAdapter);
        setupList(listFavorites, favoritesAdapter);
    }

    private void setupList(final ListView list, MessageListAdapter adapter) {
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position without a message is ignored. Otherwise ChatActivity gets the sender
                // id and name, but no avatar extra, unlike the friends and favorites screens.
                Message message = (Message) list.getItemAtPosition(position);
                if (message == null)
                    return;

                Intent intent = new Intent(ContactsActivity.this, ChatActivity.class);
                intent.putExtra(ChatActivity.CURRENT_FRIENDS_ID, message.getSendby());
                intent.putExtra(ChatActivity.TITLE, message.getName());
                startActivity(intent);
            }
        });
    }

    private void filterCases() {
        // Filter.filter works asynchronously, so the adapters' contents change after this method
        // returns, not during it.
        friendsAdapter.getFilter().filter("");
        favoritesAdapter.getFilter().filter("");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including when the user comes back from ChatActivity.
        filterCases();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_menu_btn)
            onBackPressed();
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null || result.getResultCode() == null)
            return;

        // Both lists are resized on any data change, because the result does not say which adapter
        // changed.
        if (result.getResultCode().equals("DataSetChanged")) {
            calculateList(listFriends, friendsAdapter.getCount());
            calculateList(listFavorites, favoritesAdapter.getCount());
        }
    }

    // Sizes the list to show all of its items at the measured height of one row.
    private void calculateList(ListView listView, int size) {
        // A throwaway row with no parent, inflated only to measure how tall one row is.
        View item = getLayoutInflater().inflate(R.layout.messages_list_item, null);
        if (item == null)
            return;

        // A spec of zero means UNSPECIFIED with size zero, so the row reports its natural,
        // unconstrained height.
        item.measure(0, 0);
        // For example, 5 items at a measured 96 px per row give a 480 px list. An empty adapter
        // gives a height of 0.
        int listHeight = size * item.getMeasuredHeight();
        // LinearLayout params here assume that each list sits directly inside a LinearLayout.
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight));
    }

    @Override
    public void onError(String errorCode, Exception exception) {
    }
}
