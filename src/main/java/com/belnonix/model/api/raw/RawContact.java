/*
 * Holds one contact as plain mutable fields: text values are kept as Strings exactly as set, and
 * relationship flags are kept as booleans. Two status fields start at NOT_LOADED rather than null,
 * so a fresh instance can tell an unfetched invitation or heart state apart from a known one. Each
 * field has one getter and one setter, and no method checks or converts its input.
 */
package com.belnonix.model.api.raw;

import com.belnonix.model.local.FriendInvitationStatus;
import com.belnonix.model.local.HeartStatus;

public class RawContact {
    private String id;
    private String name;
    /**
     * Age is a String, not a number, so callers that need arithmetic must parse it and handle null
     * or non-numeric text themselves.
     */
    private String age;
    private String gender;
    private String plz;
    private String loggedIn;
    private String geodb_parent;
    private String profilpic;
    /**
     * These four flags default to false when never set, so false can mean either a real no or a
     * value that was never supplied.
     */
    private boolean isFriend;
    private boolean isFavorite;
    private boolean isBlocked;
    private boolean isVisitor;
    /**
     * Starts at NOT_LOADED. setWasInviteSent stores whatever it is given, including null, which
     * replaces that marker.
     */
    private FriendInvitationStatus wasInviteSent = FriendInvitationStatus.NOT_LOADED;
    private HeartStatus hasHeart = HeartStatus.NOT_LOADED;

    public FriendInvitationStatus getWasInviteSent() {
        return wasInviteSent;
    }

    public void setWasInviteSent(FriendInvitationStatus wasInviteSent) {
        this.wasInviteSent = wasInviteSent;
    }

    public HeartStatus getHasHeart() {
        return hasHeart;
    }

    public void setHasHeart(HeartStatus hasHeart) {
        this.hasHeart = hasHeart;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(String loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getGeodb_parent() {
        return geodb_parent;
    }

    public void setGeodb_parent(String geodb_parent) {
        this.geodb_parent = geodb_parent;
    }

    public String getProfilpic() {
        return profilpic;
    }

    public void setProfilpic(String profilpic) {
        this.profilpic = profilpic;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
