/*
 * Builds the rows of a conversation with one friend. A message whose sender id matches the
 * logged-in user's id gets the user layout and the user's profile picture; any other message gets
 * the friend layout and the avatar passed in. Data arrives through ChatListFilter, which calls
 * setValues; setValues stores the list and reports LIST_FILTER_COMPLETE to the handlers. Images
 * load through LoadPictureFromUrlCommand, using a mask bitmap decoded once in the constructor and
 * released by recycleMask. Tapping an avatar opens the profile screen for own messages or
 * ContactMenu for the friend, and tapping the picture of a "friends" message from the friend can
 * offer an accept dialog.
 */
package com.belnonix.controller.messages.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.commands.LoadPictureFromUrlCommand;
import com.belnonix.controller.contacts.commands.CheckInvitationStatusCommand;
import com.belnonix.controller.menu.ContactMenu;
import com.belnonix.controller.profile.activities.ProfileActivity;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.ChatMessage;
import com.belnonix.model.api.communication.SimpleContactRequest;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.api.raw.RawUser;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.utils.DateUtil;
import com.belnonix.utils.FriendInviteUtil;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;

/**
 * Adapter showing the messages of a chat with one friend.
 */
public class ChatListAdapter extends ArrayAdapter<ChatMessage> implements OnSimpleCompleteListener {


    /**
     * getView replaces it on every call.
     */
    private ViewHolder holder;
    private Activity activity;
    private OnSimpleCompleteListener handlers;
    /**
     * Null until setValues is called. While null, getCount and getItem fall back to the empty list
     * given to the superclass.
     */
    private List<ChatMessage> values;
    private List<String> alreadyInLoadList;
    /**
     * Decoded from the default chat avatar and passed to every loadPhoto request. It stays null if
     * decoding failed.
     */
    private Bitmap mask;
    private ChatListFilter filter;
    private ContactMenu contactMenu;
    /**
     * friendAvatar, friendId and friendName describe the other side of the chat. The id and name
     * build a stand-alone contact when ContactManager has none for that id.
     */
    private String friendAvatar;
    private String friendId;
    private String friendName;

    @Inject
    protected ApiParser parser;
    @Inject
    protected DateUtil dateUtil;
    @Inject
    protected ContactManager contactManager;
    @Inject
    protected UserManager userManager;
    @Inject
    protected CheckInvitationStatusCommand checkInvitationStatus;
    @Inject
    protected FriendInviteUtil friendInviteUtil;

    /**
     * Returned by getItemPositionById when no message matches.
     */
    public static final int INVALID_POSITION = -1;

    public ChatListAdapter(Activity activity, OnSimpleCompleteListener handlers, String avatar, String friendId, String friendName) {
        // The superclass gets an empty list of its own. Rows come from values, which getCount and
        // getItem read once it is set.
        super(activity, R.layout.chat_list_item_friend,new ArrayList<ChatMessage>());
        this.handlers = handlers;
        this.activity = activity;
        this.friendAvatar = avatar;
        this.friendId = friendId;
        this.friendName = friendName;
        contactMenu = new ContactMenu(activity,handlers);
        alreadyInLoadList = new ArrayList<>();
        // Injection runs in the constructor, so userManager, dateUtil, parser and the other
        // injected fields are ready before the first getView.
        RoboGuice.injectMembers(activity, this);
        createMask();
    }

    private void createMask(){
        // Error is caught as well as Exception, so an OutOfMemoryError while decoding leaves mask
        // null instead of ending the app.
        try{
            mask  =BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_male_chat);
        }catch (Error e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getCount returns 0 while values is null, so this line is only reached after setValues. A
        // position past the end yields a null item, and an empty row is returned.
        ChatMessage item = (position < values.size() ? values.get(position) : null);

        RawUser user;
        if(userManager.getUser() != null){
            user = userManager.getUser();
        }else{
            // A blank user stands in when nobody is logged in, so the sender comparison below
            // needs no null check on the user.
            user = new RawUser();
        }

        boolean isMyMessage = false;
        if(item != null && item.getSendby() != null){
            if (item.getSendby().equals(user.getId())) {
                isMyMessage = true;
            }
        }

        int resource = isMyMessage ? R.layout.chat_list_item_user : R.layout.chat_list_item_friend;

        // convertView is always discarded and a new row inflated, because a recycled row may carry
        // the other sender's layout.
        convertView = LayoutInflater.from(activity).inflate(resource, parent, false);

        holder = new ViewHolder();
        holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_img);
        holder.date = (TextView) convertView.findViewById(R.id.date_lbl);
        holder.message = (TextView) convertView.findViewById(R.id.message_lbl);
        holder.messagePicture = (ImageView) convertView.findViewById(R.id.message_picture_img);

        convertView.setTag(holder);

        if(item == null){
            return convertView;
        }

        boolean useContent = (item.getContent()!= null && !item.getContent().isEmpty());
        // content is preferred; textVal is shown when content is null or empty.
        holder.message.setText(useContent ? item.getContent() : item.getTextVal());

        String parsed = dateUtil.parseBasicTime(item.getDate());
        holder.date.setText(parsed);

        // A null friend avatar becomes "", which falls through to the default drawable below. Own
        // messages take the user's profile picture path instead.
        String profileImgPath = (friendAvatar != null ? friendAvatar:"");
        if(isMyMessage){
            profileImgPath = userManager.getProfilePicture().getProfil();
        }

        boolean profileImgDefined = (profileImgPath != null && !profileImgPath.isEmpty());

        if(profileImgDefined){
            // For a path such as "img/a.jpg" the request URL is ApiUrls.SERVER_WEB + "img/a.jpg",
            // cached under the "ProfileChat" modifier. The avatar is not hidden while it loads.
            loadPhoto(ApiUrls.SERVER_WEB + profileImgPath, "ProfileChat", holder.avatar, false);
        }else{ // default avatar
            holder.avatar.setImageResource(R.drawable.user_male_chat);
        }


        String messagePicturePath = (item.getPicture() != null ? item.getPicture() : "");
        boolean messagePictureDefined = (messagePicturePath != null  && !messagePicturePath.isEmpty());

        // A message picture is shown only when its path is non-empty and the message is not an
        // ordinary text message. It is hidden while loading.
        if(messagePictureDefined && isNotOrdinaryMessage(item)){
            loadPhoto(ApiUrls.SERVER_WEB + messagePicturePath, "ChatMessageImage", holder.messagePicture, true);
        }else{
            holder.messagePicture.setVisibility(View.GONE);
        }

        setupAvatarBtn(holder.avatar, isMyMessage);
        setupFriendBtn(item,holder.messagePicture, isMyMessage);

        return convertView;
    }

    private void setupFriendBtn(final ChatMessage message, ImageView view, boolean isMyMessage){
        // Only a friend's message with text index "friends" gets a click handler. Every other row
        // clears it.
        boolean isFriendBtn = isFriendType(message);
        if(!isFriendBtn || isMyMessage){
            view.setOnClickListener(null);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The contact is searched anywhere in ContactManager, and a contact built from
                // friendId and friendName is used when none is found. The accept dialog opens only
                // when the contact is not yet a friend.
                RawContact contact = contactManager.getContactByIdAnywhere(friendId);
                if(contact == null){
                    contact = new RawContact();
                    contact.setId(friendId);
                    contact.setName(friendName);
                }
                new SimpleContactRequest().setContact_id(friendId);
                if(!contact.isFriend()){
                    friendInviteUtil.showAcceptDialog(activity, handlers, friendId, contact.getName());
                }
            }
        });

    }

    /**
     * Example: text index "msg" with a pattern that parses to false is ordinary, so false is
     * returned and the picture is hidden. A null index, "friends", or "msg" with a pattern parsed
     * true returns true.
     */
    private boolean isNotOrdinaryMessage(ChatMessage msg){
        return msg.getTextIdx() == null || !msg.getTextIdx().equals("msg") || parser.string2boolean(msg.getPattern());
    }

    private boolean isFriendType(ChatMessage message){
        return message.getTextIdx() != null && message.getTextIdx().equals("friends");
    }

    /**
     * Own avatar opens the profile screen. The friend's avatar opens ContactMenu for the found or
     * built contact.
     */
    private void setupAvatarBtn(View view, boolean isMyMessage){
        if(isMyMessage){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    activity.startActivity(intent);
                }
            });
        }else{
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RawContact contact = contactManager.getContactByIdAnywhere(friendId);
                    if(contact == null){
                        contact = new RawContact();
                        contact.setId(friendId);
                        contact.setName(friendName);
                    }
                    contactMenu.setup(contact);
                }
            });
        }
    }

    private void loadPhoto(final String url, String modifier, ImageView view, boolean hidePending){
        final ImageLoadInput input = new ImageLoadInput();
        input.setUrl(url);
        input.setKeyMod(modifier);
        input.setMask(mask);
        input.setMaskId(R.drawable.user_male_chat);

        // The view shows the default avatar until the command finishes.
        view.setImageResource(R.drawable.user_male_chat);
        final LoadPictureFromUrlCommand command = new LoadPictureFromUrlCommand();
        RoboGuice.injectMembers(activity, command);
        // With hidePending the view stays INVISIBLE until onComplete makes it VISIBLE. onError
        // does nothing, so after a failed load the view stays invisible.
        if(hidePending){
            view.setVisibility(View.INVISIBLE);
        }
        command.execute(activity, new OnSimpleCompleteListener() {
            @Override
            public void onComplete(SimpleCompleteResult result) {
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onError(String errorCode, Exception exception) {

            }
        },view, input);
    }

    private void loadPhoto(String url, String modifier, ImageView view){
        final ImageLoadInput input = new ImageLoadInput();
        input.setUrl(url);
        input.setKeyMod(modifier);
        input.setMaskId(R.drawable.user_male_chat);

        Bitmap cached = contactManager.getBitmap(input.getModifiedUrl());
        if(cached != null){
            view.setImageBitmap(cached);
        }else{
            view.setImageResource(input.getMaskId());
            boolean alreadyLoading = false;
            for(String s : alreadyInLoadList){
                if(s != null && s.equals(input.getModifiedUrl())){
                    alreadyLoading = true;
                    break;
                }
            }
            if(alreadyLoading){
                return;
            }
            alreadyInLoadList.add(input.getModifiedUrl());
            final LoadPictureFromUrlCommand command = new LoadPictureFromUrlCommand();
            RoboGuice.injectMembers(activity, command);
            command.execute(activity, this,input);
        }
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        notifyDataSetChanged();
    }

    @Override
    public void onError(String errorCode, Exception exception) {
        exception.printStackTrace();
    }

    @Override
    public int getCount() {
        int count = 0;
        try{
            count = (values != null ? values.size() : super.getCount());
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public ChatMessage getItem(int position) {
        // No bounds check: a position outside values throws from List.get.
        return (values != null ? values.get(position) : super.getItem(position));
    }


    private class ViewHolder {
        public ImageView avatar;
        public TextView date;
        public TextView name;
        public TextView message;
        public TextView lblCounter;
        public View lyCounter;
        public ImageView messagePicture;
        public ImageView flag;
        public View status;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every call shares one ChatListFilter.
        if (filter == null){
            filter = new ChatListFilter(activity, this);
        }
        return filter;
    }

    public void setValues(List<ChatMessage> values){
        // The list reference is kept as given, and the handlers are told before the filter calls
        // notifyDataSetChanged.
        this.values = values;
        handlers.onComplete(new SimpleCompleteResult(ChatListFilter.LIST_FILTER_COMPLETE));
    }

    /**
     * Linear scan that returns the first index whose id equals targetID. For example, ids [a, b,
     * c] and "b" give 1. A null or empty id, or no match, gives INVALID_POSITION. values must
     * already be set.
     */
    public int getItemPositionById(String targetID){
        if(targetID == null || targetID.isEmpty()){
            return INVALID_POSITION;
        }
        for(int i = 0; i<values.size(); i++){
            ChatMessage item = values.get(i);
            if(item != null && item.getId() != null && item.getId().equals(targetID)){
                return i;
            }
        }
        return INVALID_POSITION;
    }

    public void recycleMask(){
        // The isRecycled check makes repeated calls harmless. After this, later loads still
        // receive the recycled mask.
        if(mask != null && !mask.isRecycled()){
            mask.recycle();
            System.gc();
        }
    }

}
