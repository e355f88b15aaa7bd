/*
 * Three avatar display modes: none, a status marker, or a counter.
 */
package com.belnonix.model.local;

public enum AvatarState {
    NONE,
    STATUS,
    COUNTER
}
