/*
 * Fills a statistics list inside a given panel view with either the signed-in user's own counters
 * or a viewed contact's relationship state, and drives the "not friend" label that lets a
 * non-friend be invited. The constructor injects dependencies and then calls setup, which builds
 * name/value pairs and hands them to PanelAdapter for the item_list ListView. For a non-friend
 * contact, setup starts an invitation-status check whose result returns through onComplete. Only
 * after that check may a click on the label open the ContactMenu invitation popup, and a finished
 * invite detaches the click again.
 */
package com.belnonix.controller.profile.activities;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.contacts.commands.CheckInvitationStatusCommand;
import com.belnonix.controller.menu.ContactMenu;
import com.belnonix.controller.profile.adapters.PanelAdapter;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.communication.SimpleContactRequest;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.api.raw.RawContactStatistics;
import com.belnonix.model.api.raw.RawStatistics;
import com.belnonix.model.api.raw.RawUser;
import com.belnonix.model.local.FriendInvitationStatus;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class StatisticsPanel implements View.OnClickListener, OnSimpleCompleteListener {

	@Inject
	protected CheckInvitationStatusCommand checkInvitationStatus;
	
	@Inject
	protected ContactManager contactManager;
	
	@Inject
	protected UserManager userManager;
	
	@Inject
	protected ApiParser parser;
	
	@InjectResource(R.string.yes)
	protected String yes;
	
	@InjectResource(R.string.no)
	protected String no;
	
	private Context context;
	
	private View panel;
	
	private TextView lblNotFriend;
	
	private RawContact contact;
	
	private ContactMenu contactMenu;
	
	public StatisticsPanel(Context ctx, View panelStats, boolean isUser) {
		context = ctx;
        this.panel = panelStats;

		// Injection must run before setup, because setup reads the managers, the parser and the
		// yes/no strings filled in here.
		RoboGuice.injectMembers(ctx, this);
		
        setup(isUser);
	}
	
	public void setup(boolean isUser) {
		List<BasicNameValuePair> values;
		
		// When statistics are missing, either branch returns an empty list, so the ListView gets
		// an adapter with no rows.
		if (isUser) {
			values = setupUserStats();
		} else {
			values = setupContactStats();
		}
		
		PanelAdapter panelAdapter = new PanelAdapter(context, values);
		ListView list = (ListView)panel.findViewById(R.id.item_list);
        list.setAdapter(panelAdapter);
	}

	private List<BasicNameValuePair> setupUserStats() {
		RawStatistics statistics = userManager.getStatistics();
		List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
		// Rows are added only when both the statistics and its messages block exist. Visitors and
		// the overall message total are ints and need converting; the other getters are passed as
		// they come.
		if (statistics != null && statistics.getMessages() != null) {
			// Gaeste Empfangen
			values.add(createItem(R.string.visitors, Integer.toString(statistics.getVisitors())));
			// Freunde
			values.add(createItem(R.string.friends, statistics.getFriends()));
			// Fotos
			values.add(createItem(R.string.photos, statistics.getPictures()));
			// Favoriten auf der Merkliste
			values.add(createItem(R.string.favorites, statistics.getFavorites()));
			
			// Nachricht(en) in der Inbox
			values.add(createItem(R.string.inbox, statistics.getMessages().getIns()));
			// Nachricht(en) in der Outbox
			values.add(createItem(R.string.outbox, statistics.getMessages().getOuts()));
			// Nachricht(en) insgesamt
			values.add(createItem(R.string.overall, Integer.toString(statistics.getMessages().getGesamt())));
			
			// geküsst
			values.add(createItem(R.string.kisses, statistics.getKisses()));
			// Personen angestupst
			values.add(createItem(R.string.pokes, statistics.getNudges()));
			// Geschenke
			values.add(createItem(R.string.presents, statistics.getPresents()));
			// Partykarten
			values.add(createItem(R.string.cards, statistics.getCards()));
			// Herzen an Freunde verschickt
			values.add(createItem(R.string.hearts, statistics.getHearts()));
			
			// hide the "not friend" button
			TextView notFriendText = (TextView)panel.findViewById(R.id.not_friend_text);
			// The own profile offers no invitation, so the label is removed from the layout.
			notFriendText.setVisibility(View.GONE);
		}
		return values;
	}
	
	private List<BasicNameValuePair> setupContactStats() {
		RawContactStatistics statistics = contactManager.getStatistics();
		List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
		// Header rows carry PanelAdapter.MAIN_TITLE_SIGN as their value, so PanelAdapter draws
		// them as bold headings instead of name/value pairs.
		if (statistics != null && statistics.getMessages() != null) {
			// "Profil"-Überschrift
			values.add(createItem(R.string.profile_status, PanelAdapter.MAIN_TITLE_SIGN));
			// "Ist Freund/Kontakt"
			values.add(createItem(R.string.is_friend, (parser.string2boolean(statistics.getFriends()) ? yes : no)));
			// "Gemerkt"
			values.add(createItem(R.string.is_favorite, (parser.string2boolean(statistics.getFavorite()) ? yes : no)));
			
			// "Freundschafts"-Überschrift
			values.add(createItem(R.string.friend_panel, PanelAdapter.MAIN_TITLE_SIGN));
			
			// Friendship is parsed from a string by ApiParser. A non-friend gets only the two
			// headers and two yes/no rows, while a friend also gets hearts, messages and gifts.
			boolean isFriend = parser.string2boolean(statistics.getFriends());
			boolean showFriendText = !isFriend;
			// shows or hides the "not friend" button
			lblNotFriend = (TextView)panel.findViewById(R.id.not_friend_text);
			lblNotFriend.setVisibility(showFriendText ? View.VISIBLE : View.GONE);
			// The label starts unclickable for every contact, and only onInvitationCheckComplete
			// attaches this panel as its listener, so no invite opens before the status is known.
			lblNotFriend.setOnClickListener(null);
			if(showFriendText){
				// check status of invitation
				setupContact();
				// setupContact has just filled the contact field, which supplies the request id
				// and is also handed to the command; the command reports back to onComplete.
				SimpleContactRequest request = new SimpleContactRequest();
				request.setContact_id(contact.getId());
				checkInvitationStatus.execute(context, this, request, contact);
			} else {
				
				// "Gefällt/Liebe mir"
				values.add(createItem(R.string.my_heart, (parser.string2boolean(statistics.getMyheart()) ? yes : no)));
				// "Gefällt/Liebt mich"
				values.add(createItem(R.string.his_heart, (parser.string2boolean(statistics.getHisheart()) ? yes : no)));
				
				// Nachricht(en) insgesamt
				values.add(createItem(R.string.messages, statistics.getMessages()));
				
				// Geschenke erhalten
				values.add(createItem(R.string.presents, statistics.getGifts()));
			}
		}
		return values;
	}
	
	private void setupContact() {
		RawUser user = contactManager.getUser();
		// Without a loaded user, a placeholder named "?" is used, so the code below still has an
		// id and a name to copy.
		if(user == null){
			user = new RawUser();
			user.setName("?");
		}
		contact = contactManager.getContactByIdAnywhere(user.getId());
		
		// A user with no entry in any list gets a new contact, so the invitation check has one.
		if(contact == null){
			contact = new RawContact();
		}
		// Id and name are always overwritten from the user, so a found contact and a newly created
		// one end up identified the same way.
		contact.setId(user.getId());
		contact.setName(user.getName());
	}

	private BasicNameValuePair createItem(int id, String value){
		// Resolves the string resource to the visible row label, so the pair's name is display
		// text, not the resource id.
		String name = context.getResources().getString(id);
		return new BasicNameValuePair(name, value);
	}

	@Override
	public void onClick(View v) {
		// menu on "not friend" button click
		if(v.getId() == R.id.not_friend_text){
			onNotFriendClick();
		}
	}
	
	private void onNotFriendClick(){
		// The menu is created on the first click and reused afterwards. It receives this panel,
		// and onComplete handles a "FriendInvited" code.
		if(contactMenu == null){
			contactMenu = new ContactMenu(context, this);
		}
		contactMenu.createInvitationPopup(contact);
	}

	@Override
	public void onComplete(SimpleCompleteResult result) {
		// Results without a code are ignored, as are codes other than the two handled below.
		if(result != null && result.getResultCode() != null){
			
			String code = result.getResultCode();
			
			// check the database status of invitation if successful
			if(code.equals("CheckInvitationStatusComplete")){
				onInvitationCheckComplete();
			}
			// when finished sending invite
			else if(code.equals("FriendInvited")){
				onFriendInviteComplete();
			}
		}
	}
	
	private void onFriendInviteComplete(){
		// Detaching the listener after an invite is sent stops the label from offering a second
		// invitation.
		lblNotFriend.setOnClickListener(null);
	}
	
	private void onInvitationCheckComplete(){
		// The contact object was handed to the check command, and its sent-invite state decides
		// clickability: SEND keeps the label inert, while any other status attaches this panel.
		if(contact.getWasInviteSent() == FriendInvitationStatus.SEND){
			lblNotFriend.setOnClickListener(null);
		} else {
			lblNotFriend.setOnClickListener(this);
		}
	}

	@Override
	public void onError(String text, Exception e) {
	}

}
