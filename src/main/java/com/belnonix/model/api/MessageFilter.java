package com.belnonix.model.api;

/**
 * Selects which messages a message request returns.
 */
public enum MessageFilter {

    /**
     * Use when only new messages are requested.
     */
    NEW,
    /**
     * Use when only read messages are requested.
     */
    READ,
    /**
     * Use when only answered messages are requested.
     */
    ANSWERED

}
