/*
 * Shows the user's message list with three filter buttons (new, read, answered) and
 * swipe-to-refresh, and opens a chat screen when a row is tapped. The chosen filter is stored in
 * ContactManager, so every path first writes it there and then reads it back. setFiltersState
 * marks the buttons and title from that stored value, and filterCases re-runs the adapter's
 * filter. onResume redraws the list and the unread counter and cancels the notification. A
 * pull-to-refresh runs LoadMessagesCommand, and onComplete calls onResume again when it sees
 * "MessagesLoadComplete".
 */
package com.belnonix.controller.messages.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnonix.R;
import com.belnonix.controller.SwipableMenuActivity;
import com.belnonix.controller.messages.adapters.MessageListAdapter;
import com.belnonix.controller.setup.commands.data.LoadMessagesCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.api.Message;
import com.belnonix.model.api.MessageFilter;
import com.belnonix.model.api.MessagePicture;
import com.google.inject.Inject;

import java.util.ArrayList;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class MessagesActivity extends SwipableMenuActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.message_list)
    protected ListView listMessages;
    @InjectView(R.id.no_messages_lbl)
    protected View lblNoMessages;
    @InjectView(R.id.new_messages_lbl)
    protected TextView lblNew;
    @InjectView(R.id.title_lbl)
    protected TextView lblTitle;
    @InjectView(R.id.new_btn)
    protected View btnNew;
    @InjectView(R.id.read_btn)
    protected View btnRead;
    @InjectView(R.id.answered_btn)
    protected View btnAnswered;
    @InjectResource(R.string.new_messages)
    protected String newMessages;
    @InjectResource(R.string.read_messages)
    protected String readMessages;
    @InjectResource(R.string.answered_messages)
    protected String answeredMessages;
    @InjectView(R.id.message_refresh)
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * Created in setupList during onCreate, so filterCases and onResume can use it without a null
     * check.
     */
    private MessageListAdapter adapter;


    @Inject
    protected ContactManager contactManager;

    @Inject
    protected LoadMessagesCommand loadMessages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        // setup runs after setContentView because the @InjectView fields it uses are only bound
        // once the layout is set.
        setup();
    }

    @Override
    protected void setup(){
        super.setup();

        swipeRefresh.setOnRefreshListener(this);

        setupList();
        setupButtons();
    }

    private void setupList(){
        // The adapter starts with an empty list, so rows appear only once filterCases runs in
        // onResume.
        adapter = new MessageListAdapter(this,new ArrayList<Message>());
        listMessages.setAdapter(adapter);
        // While the adapter count is zero, the list hides itself and shows the "no messages" label
        // instead.
        listMessages.setEmptyView(lblNoMessages);
        listMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemView,
                                    int position, long id) {

                Message item = (Message) listMessages.getItemAtPosition(position);
                // A position with no item does nothing.
                if(item == null){
                    return;
                }

                // The avatar is the profil path of the first attached picture. Missing pictures,
                // or a first picture with no profil, leave it as an empty string, so the extra is
                // never null.
                MessagePicture pic = null;
                if(item.getPictures() != null && !item.getPictures().isEmpty()){
                    pic = item.getPictures().get(0);
                }
                String avatar = "";
                if(pic != null && pic.getProfil() != null ) {
                    avatar = pic.getProfil();
                }

                // The chat screen receives the sender id, the avatar path and the name under its own
                // extra keys.
                Intent intent = new Intent(MessagesActivity.this, ChatActivity.class);
                intent.putExtra(ChatActivity.CURRENT_FRIENDS_ID, item.getSendby());
                intent.putExtra(ChatActivity.CURRENT_FRIENDS_AVATAR, avatar);
                intent.putExtra(ChatActivity.TITLE,item.getName());
                startActivity(intent);
            }
        });
    }

    private void setupButtons(){
        btnNew.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        btnAnswered.setOnClickListener(this);
        setFiltersState();
    }

    /**
     * Shows the number of new messages from ContactManager, counting a null list as zero. For
     * example, 3 new messages shows a visible "3". With 0 the label becomes INVISIBLE, which still
     * keeps its layout space.
     */
    private void setupLabel(){

        int unread = 0;
        if (null != contactManager.getMessagesNew()) {
            unread = contactManager.getMessagesNew().size();
        }

        lblNew.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
        lblNew.setText("" + unread);

    }

    /**
     * Exactly one button is selected, the one matching the stored filter. A value outside the
     * three cases leaves the title text unchanged because the switch has no default.
     */
    private void setFiltersState(){
        MessageFilter filter = contactManager.getMessageFilter();
        btnNew.setSelected(filter == MessageFilter.NEW);
        btnRead.setSelected(filter == MessageFilter.READ);
        btnAnswered.setSelected(filter == MessageFilter.ANSWERED);
        switch (filter){
            case NEW:
                lblTitle.setText(newMessages);
                break;
            case READ:
                lblTitle.setText(readMessages);
                break;
            case ANSWERED:
                lblTitle.setText(answeredMessages);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        filterCases();
        setupLabel();
        notificationUtil.cancelNotification(this);
    }

    /**
     * The constraint is always empty. Which messages are shown is left to the adapter's filter and
     * the state kept in ContactManager.
     */
    public void filterCases(){
        adapter.getFilter().filter("");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.new_btn:
                onFilterClick(MessageFilter.NEW);
                break;
            case R.id.read_btn:
                onFilterClick(MessageFilter.READ);
                break;
            case R.id.answered_btn:
                onFilterClick(MessageFilter.ANSWERED);
                break;
        }
    }

    private void onFilterClick(MessageFilter filter){
        // The filter is saved before setFiltersState and filterCases run, because both read it
        // back from ContactManager.
        contactManager.setMessageFilter(filter);
        setFiltersState();
        filterCases();
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        super.onComplete(result);
        // A null result, or one with no code, goes to onError, which stops the refresh spinner.
        // Other result codes leave the spinner as it is.
        if(result == null || result.getResultCode() == null){
            onError("noResult",new Exception());
            return;
        }

        switch (result.getResultCode()){
            case "MessagesLoadComplete":
                swipeRefresh.setRefreshing(false);
                onResume();
                break;
        }
    }

    @Override
    public void onError(String errorCode, Exception e) {
        // The error code and exception are ignored; the only reaction is hiding the spinner.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off again only in onComplete on "MessagesLoadComplete" or in
        // onError.
        swipeRefresh.setRefreshing(true);
        loadMessages.execute(this,this);
    }

}
