package com.belnonix.model.api.communication;

import com.belnonix.model.api.raw.RawContact;

import java.util.List;

/**
 * Profile visitors as plain RawContact entries. Visitor cannot be used here: it declares
 * profilpic a second time, which Gson rejects.
 */
public class VisitorsResponse extends SimpleResponse {

    private List<RawContact> visitors;

    public List<RawContact> getVisitors() {
        return visitors;
    }

    public void setVisitors(List<RawContact> visitors) {
        this.visitors = visitors;
    }
}
