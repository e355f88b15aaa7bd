/*
 * Shows a popup menu of actions for one contact and carries out the action the user picks. setup
 * stores the contact, skips the user's own profile and the id "0", inflates and wires the buttons,
 * shows the menu, then starts two status checks. Each action either starts an activity or opens a
 * confirmation dialog whose Send button runs an injected command with this object as listener.
 * onComplete maps each command's result code to a restyle of the menu or a code passed on to the
 * owner's handlers, then closes the dialogs. The click and result handlers read contact, container
 * and the two dialog fields, so setup must run first; createInvitationPopup sets only the contact.
 */
package com.belnonix.controller.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.contacts.commands.BlockUserCommand;
import com.belnonix.controller.contacts.commands.CheckInvitationStatusCommand;
import com.belnonix.controller.contacts.commands.DeclareFavoriteCommand;
import com.belnonix.controller.contacts.commands.DeleteFriendCommand;
import com.belnonix.controller.contacts.commands.InviteFriendCommand;
import com.belnonix.controller.contacts.commands.UnBlockCommand;
import com.belnonix.controller.gifts.activities.GiftActivity;
import com.belnonix.controller.menu.commands.CheckHeartStatusCommand;
import com.belnonix.controller.menu.commands.SendContactMessageCommand;
import com.belnonix.controller.messages.activities.ChatActivity;
import com.belnonix.controller.messages.command.DeleteFavoriteCommand;
import com.belnonix.controller.profile.activities.ProfileActivity;
import com.belnonix.controller.profile.commands.LoadContactDataCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.ReportUserRequest;
import com.belnonix.model.api.communication.SendingDialogRequest;
import com.belnonix.model.api.communication.SimpleContactRequest;
import com.belnonix.model.api.communication.SimpleProfilRequest;
import com.belnonix.model.api.communication.SimpleSendToRequest;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.api.raw.RawUser;
import com.belnonix.model.local.FriendInvitationStatus;
import com.belnonix.model.local.HeartStatus;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class ContactMenu implements View.OnClickListener, OnSimpleCompleteListener {

    /**
     * Result codes passed to the owner's handlers: LIST_HAS_CHANGED after unblocking, friend
     * deletion, favorite changes, a confirmed sent message, or blocking outside a chat;
     * ADDED_TO_BLACK_LIST after blocking from a ChatActivity; FRIEND_INVITED after an invitation
     * completes.
     */
    public final static String LIST_HAS_CHANGED = "ListHasChanged";
    public final static String ADDED_TO_BLACK_LIST = "AddedToBlackList";
    public final static String FRIEND_INVITED = "FriendInvited";
    
    /**
     * Placeholder in confirmation texts, replaced by the contact's name when a confirmation dialog
     * is built, so "send to #USER#?" becomes "send to " followed by the name and "?".
     */
    private static final String USER_PARAM = "#USER#";
    
    /**
     * Supplies the own user id for hasForbiddenData and the login and password attached to user
     * reports.
     */
    @Inject protected UserManager userManager;
    
    @Inject protected InviteFriendCommand inviteFriend;
    @Inject protected DeleteFavoriteCommand deleteFavorite;
    @Inject protected DeclareFavoriteCommand declareFavorite;
    @Inject protected DeleteFriendCommand deleteFriend;
    @Inject protected BlockUserCommand blockUser;    
    @Inject protected UnBlockCommand unBlock;
    @Inject protected SendContactMessageCommand sendContactMessage;
    @Inject protected CheckInvitationStatusCommand checkInvitationStatus;
    @Inject protected CheckHeartStatusCommand checkHeartStatus;
    @Inject protected DialogUtil dialogUtil;	
    
    @Inject protected LoadContactDataCommand loadContactData;

    /**
     * Title and text pairs for the confirmation dialogs; the texts may hold USER_PARAM.
     */
    @InjectResource(R.string.report_user) protected String titleReportUser;
    @InjectResource(R.string.confirm_report_user) protected String confirmReportUser;    
    
    @InjectResource(R.string.user_bother) protected String titleNudge;
    @InjectResource(R.string.confirm_nudge_send) protected String confirmNudge;
    
    @InjectResource(R.string.send_kiss) protected String titleKiss;
    @InjectResource(R.string.confirm_kiss_send) protected String confirmKiss;
    
    @InjectResource(R.string.give_heart) protected String titleHeart;
    @InjectResource(R.string.confirm_heart_send) protected String confirmHeart;
    
    
    @InjectResource(R.string.invite_friend) protected String titleInviteFriend;
    @InjectResource(R.string.confirm_friend_invite) protected String confirmInviteFriend;
    
    @InjectResource(R.string.add_favorite) protected String titleAddFavorite;
    @InjectResource(R.string.confirm_favorite_add) protected String confirmAddFavorite;
    
    @InjectResource(R.string.block_user) protected String titleBlocked;
    @InjectResource(R.string.confirm_block) protected String confirmBlock;
    
    @InjectResource(R.string.remove_block) protected String removeBlocked;
    @InjectResource(R.string.confirm_remove_block) protected String confirmRemoveBlock;
    
    @InjectResource(R.string.remove_favorite) protected String removeFavorite;    
    @InjectResource(R.string.confirm_favorite_deletion) protected String confirmDeleteFavorite;
    
    @InjectResource(R.string.remove_friend) protected String removeFriend;
    @InjectResource(R.string.confirm_freund_deletion) protected String confirmDeleteFriend;
    
    @InjectResource(R.string.message_success) protected String messageSuccess;
    @InjectResource(R.string.ok) protected String ok;

	/**
	 * The menu dialog; it is replaced on each setup and set to null by closeDialog.
	 */
	private Dialog dialog;

	/**
	 * At most one confirmation dialog is kept; building a new one dismisses a showing one first.
	 */
	private Dialog confirmDialog;

	/**
	 * The heart button is read again by onCheckHeartComplete to keep its enabled state when the
	 * icon is restyled.
	 */
	private View btnFriends;
	private View btnFavorites;
	private View btnBlocked;
	private View btnHeart;	

	private RawContact contact;

	/**
	 * Receives the outward result codes; it is never replaced after construction.
	 */
	private OnSimpleCompleteListener handlers;

	private Context context;

	/**
	 * Inflated menu layout; the status callbacks restyle views inside it after the menu is already
	 * showing.
	 */
	private View container;
    
    public ContactMenu(Context context, OnSimpleCompleteListener handlers) {
    	this.context = context;
		this.handlers = handlers;
		
		RoboGuice.injectMembers(context, this);
	}

	/**
	 * The contact is stored before the forbidden check, so even when no menu is shown, later calls
	 * see the new contact. The status checks run last because their callbacks restyle views in
	 * container, which must already exist.
	 */
	public void setup(RawContact contact) {
    	setContact(contact);
        if(hasForbiddenData(contact))return;
        container = LayoutInflater.from(context).inflate(R.layout.contact_menu, null);
        setupButtons(container);
        setupDialog(container);
        setupCheckInvitationStatus();
        setupCheckHeartStatus();
	}
	

    /**
     * Returns false when the stored contact has no id, true when the given one has none, and
     * otherwise compares ids; stored "5" and given "5" gives true.
     */
    @SuppressWarnings("unused")
	private boolean compareContacts(RawContact contact) {
    	if(this.contact == null || this.contact.getId() == null) return false;
    	if(contact == null || contact.getId() == null)return true;
		return  this.contact.getId().equals(contact.getId());
	}

	/**
	 * The contact object goes along with the request; onCheckInvitationStatus later reads the
	 * invitation status from that same object.
	 */
	private void setupCheckInvitationStatus() {
		SimpleContactRequest request = new SimpleContactRequest();
		request.setContact_id(contact.getId());		
		checkInvitationStatus.execute(context, this, request, contact);
	}

	/**
	 * The result arrives as CheckHeartStatusComplete and is handled by onCheckHeartComplete, which
	 * reads the heart status from the stored contact.
	 */
	private void setupCheckHeartStatus() {
		SimpleProfilRequest request = new SimpleProfilRequest();
		request.setProfil_id(contact.getId());		
		checkHeartStatus.execute(context, this, request, contact);		
	}

	// The own profile and the placeholder id "0" get no menu
	private boolean hasForbiddenData(RawContact contact) {
        // With no logged-in user and a null contact, both ids are "" and the method returns true,
        // so no menu is built.
        RawUser user = userManager.getUser();
        String myId = user != null ? user.getId() : "";
        String contactId = contact != null ? contact.getId() : "";
                
        return myId.equals(contactId) || contactId.equals("0");
	}

	private void setupDialog(View container) {
		// Dismissing the old menu first keeps repeated setup calls from stacking menus.
		if(dialog != null && dialog.isShowing())dialog.dismiss();
        
		dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(container);
        

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
	}

	private void setupButtons(View container) {
		// Only a blocked contact disables actions; back, report and block stay enabled so a
		// blocked contact can still be reported or unblocked.
		boolean enabled = contact == null || !contact.isBlocked();
        
        setupButton(container, R.id.menu_back_btn, R.id.menu_back_btn,true);
        setupButton(container, R.id.profile_btn, R.id.profile_image, enabled);
        setupButton(container, R.id.send_message_btn, R.id.send_message_img, enabled);
        setupButton(container, R.id.gift_btn, R.id.gift_img, enabled);
        setupButton(container, R.id.kissen_btn, R.id.kissen_img, enabled);
        setupButton(container, R.id.nudge_btn, R.id.nudge_img, enabled);
        setupButton(container, R.id.report_user_btn, R.id.report_user_img,true);
                
        setupBlock(container);
        
        setupFriends(container, enabled);
        setupFavorite(container, enabled);          
        setupHeart(container, enabled);                
	}

	/**
	 * For a blocked contact, the icon and label switch to the remove-block form, matching the
	 * unblock branch in onBlockClick.
	 */
	private void setupBlock(View container) {
		btnBlocked = setupButton(container, R.id.block_btn, R.id.block_img,true);
        if(contact.isBlocked()){
            ImageView ivBlock = (ImageView)container.findViewById(R.id.block_img);
            ivBlock.setImageResource(R.drawable.dashboard_block_remove_pressable);
            TextView tvBlock = (TextView)container.findViewById(R.id.block_lbl);
            tvBlock.setText(removeBlocked);
        }
	}

	private void setupHeart(View container, boolean enabled) {
		btnHeart = setupButton(container, R.id.heart_btn, R.id.heart_img, enabled);
		// Status NO swaps in the paid-heart icon, the same choice onHeartClick makes for its
		// dialog image.
		if(contact.getHasHeart() == HeartStatus.NO){
			ImageView icon = (ImageView)container.findViewById(R.id.heart_img);
            icon.setImageResource(R.drawable.dashboard_paid_heart_pressable);
        }
	}

	private void setupFriends(View container, boolean enabled) {
		btnFriends = setupButton(container, R.id.friends_btn, R.id.friends_img, enabled);
        // For an existing friend, the icon and label switch to removal, matching the delete branch
        // in onFriendsClick.
        if(contact.isFriend()){
            ImageView ivAdd = (ImageView)container.findViewById(R.id.friends_img);
            ivAdd.setImageResource(R.drawable.dashboard_remove_friend_pressable);
            TextView tvAdd = (TextView)container.findViewById(R.id.friends_lbl);
            tvAdd.setText(removeFriend);
        }
	}

	private void setupFavorite(View container, boolean enabled) {
		btnFavorites = setupButton(container, R.id.favorites_btn, R.id.favorites_img, enabled);
        if(contact.isFavorite()){
            ImageView ivFav = (ImageView)container.findViewById(R.id.favorites_img);
            ivFav.setImageResource(R.drawable.dashboard_remove_favorite_pressable);
            TextView tvFav = (TextView)container.findViewById(R.id.favorites_lbl);
            tvFav.setText(removeFavorite);
        }
	}

	/**
	 * The listener is attached even when disabled; both the button and its image child get the
	 * enabled state so the image shows it too.
	 */
	private View setupButton(View container, int btnId, int imageId, boolean enabled) {
		View btn = container.findViewById(btnId);
        btn.setOnClickListener(this);
        btn.setEnabled(enabled);       
        setEnabled(btn, imageId, enabled);
		return btn;
	}

    /**
     * The returned child is not used by any caller.
     */
    private View setEnabled(View button, int childId, boolean isEnabled) {
        View child = button.findViewById(childId);
        child.setEnabled(isEnabled);
       
        return child;
    }
    
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.menu_back_btn:
        	closeDialog();
        	 break;
        case R.id.profile_btn:
        	onProfileClick();
            break;
        case R.id.send_message_btn:
            onSendMessageClick();
            break;
        case R.id.gift_btn:
            onGiftClick();
            break;
        case R.id.kissen_btn:
            onKissClick();
            break;
        case R.id.nudge_btn:    
            onNudgeClick();
            break;
        case R.id.heart_btn: 
       		onHeartClick();       	
            break;
        case R.id.report_user_btn:
            onReportUserClick();
            break;
        case R.id.friends_btn:
            onFriendsClick();
            break;
        case R.id.favorites_btn:
            onFavoritesClick();
            break;
        case R.id.block_btn:
            onBlockClick();
            break;
        default:
            break;
        }
    }
	
	/**
	 * Kiss, nudge and heart all send createRequest through sendContactMessage and differ only in
	 * URL; success returns as SendMessageComplete.
	 */
	private void onKissClick(){
     	createConfirmDialog(
     			titleKiss, confirmKiss, 
     			R.drawable.dashboard_send_kiss, 
     			new View.OnClickListener() {
     				public void onClick(View v) {
     					sendContactMessage.execute(
     							context, ContactMenu.this, createRequest(), ApiUrls.SEND_KISS_POST);     				}
     			});	
	}
	
	
    /**
     * The same contact id goes into contact_id, profil_id and sendto.
     */
    private SendingDialogRequest createRequest() {
		SendingDialogRequest r = new SendingDialogRequest();
		r.contact_id = contact.getId();
		r.profil_id = contact.getId();
		r.sendto = contact.getId();
		return r;
	}
	
	private void onNudgeClick(){
     	createConfirmDialog(
     			titleNudge, confirmNudge, 
     			R.drawable.dashboard_bother, 
     			new View.OnClickListener() {
     				public void onClick(View v) {
     					sendContactMessage.execute(
     							context, ContactMenu.this, createRequest(), ApiUrls.SEND_NUDGE_POST);  
     				}
     			});		
	}
	
	
	private void onHeartClick(){
        // The icon follows the same NO test as setupHeart, so the dialog image matches the menu
        // icon.
        int drawableIcon = contact.getHasHeart() == HeartStatus.NO ?
        		R.drawable.dashboard_paid_heart : R.drawable.dashboard_heart;
        createConfirmDialog(
        		titleHeart, confirmHeart, 
        		drawableIcon, 
        		new View.OnClickListener() {
					public void onClick(View v) {
						sendContactMessage.execute(
		       					context, ContactMenu.this, createRequest(), ApiUrls.SEND_HEART_POST);  
						}
     			});      
	}
	
	/**
	 * The confirmation's message input is made visible only for reports, so the user can add text.
	 */
	private void onReportUserClick(){
     	createConfirmDialogWithoutShow(
     			titleReportUser, confirmReportUser, 
     			R.drawable.dashboard_benutzer_melden, 
     			new View.OnClickListener() {
     				public void onClick(View v) {
     					
     					ReportUserRequest request = new ReportUserRequest();
     					request.setRelatesTo(contact.getId());
     					request.setCategory("user");
     					
     					// The Send handler dismisses the dialog before this runs, so the input is
     					// read from the dismissed but still referenced dialog; a missing input
     					// yields an empty message.
     					EditText messageInput = (EditText)confirmDialog.findViewById(R.id.message_input);
     					String message = messageInput != null ? messageInput.getText().toString() : "";  
     					
     					request.setMessage(message);
     					// Reports carry the user's own credentials from userManager.
     					request.setLogin(userManager.getLogin());
     					request.setPassword(userManager.getPassword());
     					sendContactMessage.execute(
     							context, ContactMenu.this, request, ApiUrls.REPORT_USER_POST); 
     				}
     			});		     
    	
		((EditText)confirmDialog.findViewById(R.id.message_input)).setVisibility(View.VISIBLE);
		confirmDialog.show();		

	}		
	
	private void onGiftClick(){
		Intent intent = new Intent(context, GiftActivity.class);
		intent.putExtra(GiftActivity.CONTACT_ID, contact.getId());
		context.startActivity(intent);
	}	
	
	/**
	 * Builds the confirmation and shows it; the Send button runs itemClickListener only after
	 * closing the dialog.
	 */
	private void createConfirmDialog(String title, String description, int imageIdAction, 
			View.OnClickListener itemClickListener){
		createConfirmDialogWithoutShow(
				title, description, imageIdAction,itemClickListener);
     	confirmDialog.show();	
	}

	/**
	 * A fresh layout is inflated on each call. The title's line breaks become spaces, so
	 * "Give\nheart" shows as "Give heart". A null description becomes "". contact must be set
	 * because its name fills USER_PARAM.
	 */
	private void createConfirmDialogWithoutShow(String title, String description, int imageIdAction,
			View.OnClickListener itemClickListener){
		 LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     View layout = inflater.inflate(R.layout.view_action_send, null);  
	     
		 if(confirmDialog != null && confirmDialog.isShowing())confirmDialog.dismiss();
		 
	     confirmDialog = new Dialog(context);
	     confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     confirmDialog.setContentView(layout);
	     confirmDialog.setCanceledOnTouchOutside(true);
	     confirmDialog.setCancelable(true);	     
	     
	     ((TextView)layout.findViewById(R.id.tvTitleSend)).setText(title.replace("\n", " "));
	     ((ImageView)layout.findViewById(R.id.imageAction)).setImageResource(imageIdAction);
	     description = description != null ? description.replace(USER_PARAM, contact.getName()) : "";
	     ((TextView)layout.findViewById(R.id.tvDescription)).setText(description);
	     
	     ((Button)layout.findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(confirmDialog != null && confirmDialog.isShowing())confirmDialog.dismiss();				
			}
		});
	     
	     ((Button)layout.findViewById(R.id.btnSend)).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Dismissing before the action means command results arrive with no
					// confirmation dialog showing.
					if(confirmDialog != null && confirmDialog.isShowing())confirmDialog.dismiss();	
					itemClickListener.onClick(v);
				}
			});
	     confirmDialog.show();
	}
	
    /**
     * The request is built before the dialog and captured by the listener. Unblocking returns
     * UnBlockComplete, handled by onChange; blocking returns BlockUserComplete, handled by
     * onUserBlocked.
     */
    private void onBlockClick(){
    	final SimpleContactRequest request = new SimpleContactRequest();
		request.setContact_id(contact.getId());
    	if(contact.isBlocked()){
        	createConfirmDialog(
        			removeBlocked, confirmRemoveBlock, 
        			R.drawable.dashboard_block_remove, 
        			new View.OnClickListener() {
        				public void onClick(View v) {
        					unBlock.execute(context, ContactMenu.this, request);
        				}
        			});	        		
    	}else{
        	createConfirmDialog(
        			titleBlocked, confirmBlock, 
        			R.drawable.dashboard_block, 
        			new View.OnClickListener() {
        				public void onClick(View v) {
        					 blockUser.execute(context, ContactMenu.this, request);
        				}
        			});	
    		
    	}
	}
        
    /**
     * The current favorite flag picks removal or addition; both results end in onChange.
     */
    private void onFavoritesClick(){
    	final SimpleContactRequest request = new SimpleContactRequest();
		request.setContact_id(contact.getId());
    	if(contact.isFavorite()){
        	createConfirmDialog(
        			removeFavorite, confirmDeleteFavorite, 
        			R.drawable.dashboard_remove_favorite, 
        			new View.OnClickListener() {
        				public void onClick(View v) {
        					deleteFavorite.execute(context, ContactMenu.this, request, true);        					
        				}
        			});	        		
    	}else{
        	createConfirmDialog(
        			titleAddFavorite, confirmAddFavorite, 
        			R.drawable.dashboard_add_favorite, 
        			new View.OnClickListener() {
        				public void onClick(View v) {
        					declareFavorite.execute(context, ContactMenu.this, request);    					
        				}
        			});	
    		
    	}
    }
    
    /**
     * Here the request is built inside the listener, so it reads the contact field when Send is
     * tapped, not when the dialog opened.
     */
    private void onFriendsClick(){
    	
    	if(contact.isFriend()){
        	createConfirmDialog(
        			removeFriend, confirmDeleteFriend, 
        			R.drawable.dashboard_remove_friend, 
        			new View.OnClickListener() {
        				public void onClick(View v) {
        					SimpleContactRequest request = new SimpleContactRequest();
        					request.setContact_id(contact.getId());
        					deleteFriend.execute(context, ContactMenu.this, request, true);
        				}
        			});	        		
    	}else{
        	createConfirmDialog(
        			titleInviteFriend, confirmInviteFriend, 
        			R.drawable.dashboard_invite_friend, 
        			new View.OnClickListener() {
        				public void onClick(View v) {	
        					SimpleSendToRequest request = new SimpleSendToRequest();
        					request.setSendTo(contact.getId());
        					inviteFriend.execute(context, ContactMenu.this, request);
        				}
        			});		
    	}
    }
    
    /**
     * Shows only the invite confirmation, without setup, so no menu or container exists. The
     * listener uses the parameter, not the field, so a later setContact does not change who is
     * invited.
     */
    public void createInvitationPopup(final RawContact contact){

    	setContact(contact);
    	createConfirmDialog(
    			titleInviteFriend, confirmInviteFriend, 
    			R.drawable.dashboard_invite_friend, 
    			new View.OnClickListener() {
    				public void onClick(View v) {	
    					SimpleSendToRequest request = new SimpleSendToRequest();
    					request.setSendTo(contact.getId());
    					inviteFriend.execute(context, ContactMenu.this, request);
    				}
    			});		

	}
    
    // Returns true only when the menu dialog itself was closed
    private boolean closeDialog(){
    	// The confirmation is closed first, then the menu; nulling the fields makes repeated calls
    	// do nothing.
    	boolean isClosed = false;
    	if(confirmDialog != null && confirmDialog.isShowing()){
    		confirmDialog.dismiss();
    		confirmDialog = null;
    	}
    	if(dialog != null && dialog.isShowing()){ 
    		dialog.dismiss();
    		dialog = null;
    		isClosed = true;
    	} 
    	return isClosed;
	}
    
    

    /**
     * Opens the chat with the contact's id, avatar and name; CLEAR_TOP reuses an existing chat
     * activity in the task, then the menu closes.
     */
    private void onSendMessageClick(){
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.CURRENT_FRIENDS_ID, contact.getId());
        intent.putExtra(ChatActivity.CURRENT_FRIENDS_AVATAR, contact.getProfilpic());
        intent.putExtra(ChatActivity.TITLE, contact.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        closeDialog();
    }

    /**
     * Only loads data here; the profile screen opens in onContactDataComplete once
     * LoadContactDataComplete arrives.
     */
    private void onProfileClick(){
    	loadContactData.execute(context, this, contact.getId());
    }
    
    
	/**
	 * Lets the host see whether back was consumed: closing only a confirmation dialog returns
	 * false, while closing the menu returns true.
	 */
	public boolean onBackPressed() {
		return closeDialog();
	}
	

	@Override
	public void onComplete(SimpleCompleteResult result) {
		if(result == null || result.getResultCode() == null)return;
		
		switch (result.getResultCode()) {
		case "BlockUserComplete":
			onUserBlocked();
			break;
		case "UnBlockComplete":
		case "DeleteFriendComplete":
		case "DeclareFavoriteComplete":
		case "DeleteFavoriteComplete":
			onChange();
			break;
		case "CheckInvitationStatusComplete":
			onCheckInvitationStatus();
			break;
		case "CheckHeartStatusComplete":
			onCheckHeartComplete();
			break;
		case "SendMessageComplete":
			onMessageSent();
			break;
		case "LoadContactDataComplete":
			onContactDataComplete();
			break;
		case "InviteFriendComplete":
			onFriendInvitationComplete();
			break;		
		}
	}
	

	/**
	 * Passes FRIEND_INVITED on and closes whatever dialogs are open; after createInvitationPopup
	 * there is no menu, so closeDialog returns false.
	 */
	private void onFriendInvitationComplete() {
		handlers.onComplete(new SimpleCompleteResult(FRIEND_INVITED));
		closeDialog();
	}
		

	@Override
	public void onError(String resultCode, Exception e) {

	}


	/**
	 * The code sent depends on the host: a ChatActivity context gets ADDED_TO_BLACK_LIST, any
	 * other gets LIST_HAS_CHANGED.
	 */
	private void onUserBlocked() {
		if(context instanceof ChatActivity){
			handlers.onComplete(new SimpleCompleteResult(ADDED_TO_BLACK_LIST));
		}else{
			handlers.onComplete(new SimpleCompleteResult(LIST_HAS_CHANGED));
		}
		closeDialog();
	}


	/**
	 * NO and NEVER keep the button's current enabled state while setupHeart restyles the icon; YES
	 * and FAKE disable the button; NOT_LOADED leaves it unchanged.
	 */
	private void onCheckHeartComplete() {		
		switch (contact.getHasHeart()) {
		case NO:
		case NEVER:
			setupHeart(container, btnHeart.isEnabled());
			break;
		case YES:
		case FAKE:
			setupHeart(container, false);
			break;
		case NOT_LOADED:
			break;		
		}
	}


	/**
	 * A sent invitation disables the friends button; any exception is printed and the button stays
	 * as setup left it.
	 */
	private void onCheckInvitationStatus() {
		try{
			boolean inviteSent = contact.getWasInviteSent() == FriendInvitationStatus.SEND;
			if(inviteSent){
				this.setupFriends(container, false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}


	/**
	 * Heart status is reset to NOT_LOADED after any kiss, nudge, heart or report. Handlers are
	 * notified and the dialogs closed only once the user taps OK on the success dialog.
	 */
	private void onMessageSent() {
		contact.setHasHeart(HeartStatus.NOT_LOADED);
		
		dialogUtil.showSimpleDialog(
				context, "", messageSuccess, ok, 
				new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onChange();
					}
				});			
	}


	/**
	 * Notifies the owner first, then closes the menu and any confirmation.
	 */
	private void onChange() {
		handlers.onComplete(new SimpleCompleteResult(LIST_HAS_CHANGED));
		closeDialog();		
	}


	/**
	 * The menu closes before the profile opens; the intent carries only SHOW_USER_PROFILE set to
	 * false and no contact id, and SINGLE_TOP reuses a profile activity already on top.
	 */
	private void onContactDataComplete() {
		closeDialog();
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra(ProfileActivity.SHOW_USER_PROFILE, false); 
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}


	private void setContact(RawContact contact) {
		this.contact = contact;	
	}

}
