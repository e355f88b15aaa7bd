/*
 * Keeps in memory the contact, message and picture data that the app has received, so callers can
 * read it back or look things up by id. Server responses come in through addAllMessages and
 * addAllDashboardContacts, which replace only the parts a response carries. Contact lists come in
 * through the add* methods, which merge them into one contacts list and combine each contact's
 * four flags. The lookups search these lists in a fixed order and return the first match. reset
 * empties most state, and the two bitmap holders are filled lazily.
 */
package com.belnonix.core.managers;

import android.content.Context;
import android.graphics.Bitmap;

import com.belnonix.model.api.ChatMessage;
import com.belnonix.model.api.ChattycoinPicture;
import com.belnonix.model.api.Message;
import com.belnonix.model.api.MessageFilter;
import com.belnonix.model.api.ProfilePicture;
import com.belnonix.model.api.Visitor;
import com.belnonix.model.api.communication.DashboardResponse;
import com.belnonix.model.api.communication.DashboardResponseOutput;
import com.belnonix.model.api.communication.MessageResponse;
import com.belnonix.model.api.communication.MessageResponseInput;
import com.belnonix.model.api.communication.SearchRequest;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.api.raw.RawContactStatistics;
import com.belnonix.model.api.raw.RawPicture;
import com.belnonix.model.api.raw.RawUser;
import com.belnonix.model.local.FriendInvitationStatus;
import com.belnonix.model.local.HeartStatus;
import com.belnonix.model.results.BitmapResult;
import com.belnonix.utils.design.LruCacheUtil;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Guice scopes this class as a singleton, so one injector hands the same instance, and so the same
 * lists, to every caller.
 */
@Singleton
public class ContactManager {

    public static final String MESSAGE_TYPE = "msg";
    public static final String FRIEND_TYPE = "friends";

    public static final String PROFILE_FULL = "ProfileFull";
    public static final String PROFILE_OVERVIEW = "ProfileOverview";
    public static final String PROFILE_MENU = "ProfileMenu";
    public static final String PROFILE_CHAT = "ProfileChat";
    public static final String AVATAR_STATUS_AND_COUNTER = "StatusAndCounter";
    public static final String AVATAR_STATUS_ONLY = "StatusOnly";
    public static final String AVATAR_STATUS_ONLY_GRID = "StatusOnlyGrid";
    public static final String CHATTYCOIN_PREVIEW = "ChattycoinPreview";
    public static final String CHATTYCOIN = "Chattycoin";
    public static final String PHOTO_FULL = "PhotoFull";
    public static final String PHOTO_MEDIUM = "PhotoMedium";
    public static final String CHAT_MESSAGE_IMAGE = "ChatMessageImage";

    public static final int MAX_CHAT_MESSAGES_AMOUNT = 10;
    /**
     * Returned by getContactPositionById when no contact matches.
     */
    private static final int DEFAULT_CONTACT_POSITION = -1;

    /**
     * Built by addContacts: each entry carries favorite, friend, visitor and blocked flags, and
     * lookups by id return the first match.
     */
    private List<RawContact> contacts;
    /**
     * mow, next and partner are filled only by addAllDashboardContacts and are searched by
     * getContactByIdAnywhere after contacts.
     */
    private List<RawContact> mow;
    private List<RawContact> next;
    private List<RawContact> partner;
    private List<RawContact> searchResults;
    /**
     * All three lists are replaced whole by addAllMessages and are searched by
     * getMessageBySenderId.
     */
    private List<Message> messagesNew;
    private List<Message> messagesAnswered;
    private List<Message> messagesRead;
    /**
     * reset does not create visitors or blacklist, so both stay null until their setters run.
     */
    private List<Visitor> visitors;
    private List<RawContact> visitorsRaw;
    private List<RawContact> blacklist;
    private List<ChatMessage> chatMessages;
    private List<ChattycoinPicture> chattycoinPictures;

    private MessageFilter messageFilter;

    private RawUser user;
    private RawContactStatistics statistics;

    private ProfilePicture profilePicture;
    private List<RawPicture> mediumPictures;
    private List<RawPicture> hdPictures;

    private SearchRequest recentSearchRequest;

    /**
     * lruCacheUtil is created on the first setBitmap call; bitmapResult holds a single HD bitmap
     * with its result code; reset clears neither.
     */
    private LruCacheUtil lruCacheUtil;
    private BitmapResult bitmapResult;

    public ContactManager() {
        reset();
    }

    /**
     * Lists are replaced by new empty ones rather than cleared, so callers still holding an old
     * list keep its old contents; recentSearchRequest and the bitmap holders survive the reset.
     */
    public void reset() {
        contacts = new ArrayList<>();
        mow = new ArrayList<>();
        next = new ArrayList<>();
        partner = new ArrayList<>();
        searchResults = new ArrayList<>();
        messagesNew = new ArrayList<>();
        messagesAnswered = new ArrayList<>();
        messagesRead = new ArrayList<>();
        messageFilter = MessageFilter.NEW;
        chatMessages = new ArrayList<>();
        chattycoinPictures = new ArrayList<>();
        user = new RawUser();
        statistics = new RawContactStatistics();
        profilePicture = new ProfilePicture();
        mediumPictures = new ArrayList<>();
        hdPictures = new ArrayList<>();
    }

    /**
     * A null response is ignored, and each of the three groups changes only when the response has
     * it with a non-null list, so a partial response leaves the other groups as they were.
     */
    public void addAllMessages(MessageResponse response) {
        if (response == null) return;
        messagesNew = getMessages(response.getMessagesNew(), messagesNew);
        messagesAnswered = getMessages(response.getMessagesAnswered(), messagesAnswered);
        messagesRead = getMessages(response.getMessagesRead(), messagesRead);
    }

    /**
     * Same rule as addAllMessages: a missing part or a null profile list keeps the current list,
     * and otherwise the field points at the response's own list object.
     */
    public void addAllDashboardContacts(DashboardResponse response) {
        if (response == null) return;
        mow = getRawContact(response.getMow(), mow);
        next = getRawContact(response.getNext(), next);
        partner = getRawContact(response.getPartner(), partner);
    }

    private List<RawContact> getRawContact(DashboardResponseOutput outputReceived, List<RawContact> outputNow) {
        if (outputReceived != null && outputReceived.getProfil() != null) {
            return outputReceived.getProfil();
        }

        return outputNow;
    }

    private List<Message> getMessages(MessageResponseInput inputReceived, List<Message> inputNow) {
        if (inputReceived != null && inputReceived.getMessages() != null) {
            return inputReceived.getMessages();
        }

        return inputNow;
    }

    /**
     * Each add* method first clears its own flag on every stored contact and then merges, so a
     * contact missing from received loses only that flag and keeps the other three.
     */
    public void addVisitors(List<RawContact> received) {
        clearVisitorsFlags();
        addContacts(received);
    }

    public void addFavorites(List<RawContact> received) {
        clearFavoriteFlags();
        addContacts(received);
    }

    /**
     * Besides the friend flag, this also resets invitation and heart status to NOT_LOADED for
     * every stored contact.
     */
    public void addFriends(List<RawContact> received) {
        clearFriendFlags();
        addContacts(received);
    }

    public void addBlocked(List<RawContact> received) {
        clearBlockedFlags();
        addContacts(received);
    }

    /**
     * received must not be null, because the for-each loop throws on a null list; null entries are
     * skipped, and a contact already stored under the same id is removed and the new object is
     * appended, so updated contacts move to the end of the list.
     */
    public void addContacts(List<RawContact> received) {
        for (RawContact contact : received) {
            if (contact == null) continue;

            RawContact currentContact = getContactById(contact.getId());
            if (currentContact != null) {
                int currentContactPosition = getContactPositionById(contact.getId());
                // The position comes from the same first-match rule that skips null ids as
                // getContactById, so it is never -1 here.
                contacts.remove(currentContactPosition);

                // A flag from the old entry is kept if the new one lacks it: for example, an old
                // contact with favorite true and a new one with favorite false gives favorite
                // true, while false on both stays false.
                contact.setFavorite(contact.isFavorite() ? contact.isFavorite() : currentContact.isFavorite());
                contact.setFriend(contact.isFriend() ? contact.isFriend() : currentContact.isFriend());
                contact.setVisitor(contact.isVisitor() ? contact.isVisitor() : currentContact.isVisitor());
                contact.setBlocked(contact.isBlocked() ? contact.isBlocked() : currentContact.isBlocked());
            }
            // A contact with a null id never matches an existing one, so it is appended again on
            // every call.
            contacts.add(contact);
        }
    }

    private void clearBlockedFlags() {
        for (RawContact contact : contacts) {
            if (contact == null) continue;
            contact.setBlocked(false);
        }
    }

    private void clearVisitorsFlags() {
        for (RawContact contact : contacts) {
            if (contact == null) continue;
            contact.setVisitor(false);
        }
    }

    private void clearFavoriteFlags() {
        for (RawContact contact : contacts) {
            if (contact == null) continue;
            contact.setFavorite(false);
        }
    }

    /**
     * Resetting these statuses to NOT_LOADED means they are treated as unknown until they are
     * filled in again.
     */
    private void clearFriendFlags() {
        for (RawContact contact : contacts) {
            if (contact == null) continue;
            contact.setWasInviteSent(FriendInvitationStatus.NOT_LOADED);
            contact.setHasHeart(HeartStatus.NOT_LOADED);
            contact.setFriend(false);

        }
    }

    /**
     * Returns the first HD picture whose pic_id equals pictureId, and null for a null id, a null
     * list or no match.
     */
    public RawPicture getHdPictureById(String pictureId) {
        if (hdPictures != null && pictureId != null) {
            for (RawPicture hdPicture : hdPictures) {
                if (hdPicture != null && hdPicture.getPic_id() != null && hdPicture.getPic_id().equals(pictureId)) {
                    return hdPicture;
                }
            }
        }

        return null;
    }

    /**
     * One slot only: after setHdBitmap("a", b), getHdBitmap("a") returns b, while getHdBitmap("c")
     * or a null code returns null.
     */
    public Bitmap getHdBitmap(String resultCode) {
        Bitmap result = null;

        String bitmapResultCode = bitmapResult != null ? bitmapResult.getResultCode() : null;

        if (bitmapResultCode != null && resultCode != null && bitmapResultCode.equals(resultCode)) {
            result = bitmapResult.getBitmap();
        }

        return result;
    }

    public void setHdBitmap(String resultCode, Bitmap bitmap) {
        // A null or empty code, or a null bitmap, is ignored and leaves the previous bitmap in
        // place.
        if (resultCode != null && !resultCode.isEmpty() && bitmap != null) {
            bitmapResult = new BitmapResult(resultCode, bitmap);
        }
    }

    /**
     * Only the merged contacts list is checked, and an unknown id gives false; isFriend works the
     * same way.
     */
    public boolean isFavorite(String contactId) {
        RawContact contact = getContactById(contactId);
        return contact != null ? contact.isFavorite() : false;
    }

    public boolean isFriend(String contactId) {
        RawContact contact = getContactById(contactId);
        return contact != null ? contact.isFriend() : false;
    }

    /**
     * Returns -1 for a null id, or when no contact has that id.
     */
    private int getContactPositionById(String contactId) {
        if (contactId == null) return DEFAULT_CONTACT_POSITION;

        for (int i = 0; i < contacts.size(); i++) {
            RawContact contact = contacts.get(i);
            if (contact == null || contact.getId() == null) continue;

            if (contact.getId().equals(contactId)) {
                return i;
            }
        }

        return DEFAULT_CONTACT_POSITION;
    }

    /**
     * A null id matches nothing, because equals is called on each stored non-null id.
     */
    public RawContact getContactById(String id) {
        for (RawContact contact : contacts) {
            if (contact == null || contact.getId() == null) continue;

            if (contact.getId().equals(id)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * The lists are searched in the order contacts, mow, next, partner, searchResults, and the
     * first match wins, so a merged contact takes precedence over dashboard or search copies.
     */
    public RawContact getContactByIdAnywhere(String contactId) {
        RawContact result = searchContactDataList(contacts, contactId);

        if (result == null) result = searchContactDataList(mow, contactId);
        if (result == null) result = searchContactDataList(next, contactId);
        if (result == null) result = searchContactDataList(partner, contactId);
        if (result == null) result = searchContactDataList(searchResults, contactId);

        return result;
    }

    /**
     * Messages are searched in the order new, read, answered, and the first one whose sendby
     * equals senderId is returned.
     */
    public Message getMessageBySenderId(String senderId) {
        if (senderId == null ) return null;

        Message message = searchMessageList(messagesNew, senderId);
        if (message == null) message = searchMessageList(messagesRead, senderId);
        if (message == null) message = searchMessageList(messagesAnswered, senderId);

        return message;
    }

    private Message searchMessageList(List<Message> messages, String senderId) {
        for (Message message : messages) {
            if (message == null || message.getSendby() == null) continue;

            if (message.getSendby().equals(senderId)) {
                return message;
            }
        }

        return null;
    }

    /**
     * The contacts parameter hides the field of the same name; null lists and null ids give null.
     */
    private RawContact searchContactDataList(List<RawContact> contacts, String contactId) {
        if (contacts == null || contactId == null) return null;

        for (RawContact contact : contacts) {
            if (contact == null || contact.getId() == null) continue;

            if (contact.getId().equals(contactId)) {
                return contact;
            }
        }

        return null;
    }

    /**
     * Returns null until setBitmap has created the cache.
     */
    public Bitmap getBitmap(String key) {
        return lruCacheUtil != null ? lruCacheUtil.getBitmapFromMemCache(key) : null;
    }

    public void setBitmap(Context context, String key, Bitmap bitmap) {
        // The context is used only on the first call, which creates the cache.
        if (lruCacheUtil == null) lruCacheUtil = new LruCacheUtil(context);
        lruCacheUtil.addBitmapToMemoryCache(key, bitmap);
    }

    public MessageFilter getMessageFilter() {
        return messageFilter;
    }

    public void setMessageFilter(MessageFilter messageFilter) {
        this.messageFilter = messageFilter;
    }

    public List<RawContact> getContacts() {
        return contacts;
    }

    /**
     * addContacts and every lookup then work directly on the given list object.
     */
    public void setContacts(List<RawContact> contacts) {
        this.contacts = contacts;
    }

    public List<Visitor> getVisitors() {
        return visitors;
    }

    public void setVisitors(List<Visitor> visitors) {
        this.visitors = visitors;
    }

    public List<RawContact> getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(List<RawContact> blacklist) {
        this.blacklist = blacklist;
    }

    public List<Message> getMessagesNew() {
        return messagesNew;
    }

    public List<Message> getMessagesAnswered() {
        return messagesAnswered;
    }

    public List<Message> getMessagesRead() {
        return messagesRead;
    }

    public List<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public void setChatMessages(List<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    public List<RawContact> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(List<RawContact> searchResults) {
        // A null argument becomes an empty list, so getSearchResults never returns null.
        if (searchResults == null) {
            this.searchResults = new ArrayList<>();
        } else {
            this.searchResults = searchResults;
        }
    }

    public RawUser getUser() {
        return user;
    }

    public void setUser(RawUser user) {
        this.user = user;
    }

    public RawContactStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(RawContactStatistics statistics) {
        this.statistics = statistics;
    }

    public ProfilePicture getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(ProfilePicture profilePicture) {
        this.profilePicture = profilePicture;
    }

    public List<RawPicture> getMediumPictures() {
        return mediumPictures;
    }

    public void setMediumPictures(List<RawPicture> mediumPictures) {
        this.mediumPictures = mediumPictures;
    }

    public List<RawPicture> getHdPictures() {
        return hdPictures;
    }

    public void setHdPictures(List<RawPicture> hdPictures) {
        this.hdPictures = hdPictures;
    }

    public List<RawContact> getMow() {
        return mow;
    }

    public List<RawContact> getNext() {
        return next;
    }

    public List<RawContact> getPartner() {
        return partner;
    }

    public List<ChattycoinPicture> getChattycoinPictures() {
        return chattycoinPictures;
    }

    public void setChattycoinPictures(List<ChattycoinPicture> chattycoinPictures) {
        this.chattycoinPictures = chattycoinPictures;
    }

    public SearchRequest getRecentSearchRequest() {
        return recentSearchRequest;
    }

    public void setRecentSearchRequest(SearchRequest recentSearchRequest) {
        this.recentSearchRequest = recentSearchRequest;
    }
}
