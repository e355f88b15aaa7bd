/*
 * Three friendship states: yes, no, or a request sent.
 */
package com.belnonix.model.local;

public enum FirendshipState {
    YES, NO, SENT
}
