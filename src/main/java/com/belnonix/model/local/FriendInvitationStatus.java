/*
 * Invitation state, with NOT_LOADED for a value not yet fetched.
 */
package com.belnonix.model.local;

public enum FriendInvitationStatus {
    SEND, NOT_SEND, NOT_LOADED
}
