/*
 * Holds one list of RawContact profiles under the field profil, and DashboardResponse uses three
 * of these as its sections.
 */
package com.belnonix.model.api.communication;

import com.belnonix.model.api.raw.RawContact;

import java.util.List;

public class DashboardResponseOutput extends SimpleResponse {

    private List<RawContact> profil;

    public List<RawContact> getProfil() {
        return profil;
    }

    public void setProfil(List<RawContact> profil) {
        this.profil = profil;
    }
}
