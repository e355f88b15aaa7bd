/*
 * Five heart states, including NOT_LOADED, which RawContact uses as its initial value.
 */
package com.belnonix.model.local;

public enum HeartStatus {
    YES, NO, FAKE, NEVER, NOT_LOADED
}
