/*
 * Holds a public list of PresentObject beside SimpleResponse.
 */
package com.belnonix.model.api.communication;

import com.belnonix.model.api.PresentObject;

import java.util.ArrayList;

public class PresentListResponse extends SimpleResponse {

    public ArrayList<PresentObject> list;

    public PresentListResponse() {
        // A new instance starts with an empty list, not null.
        list = new ArrayList<>();
    }
}
