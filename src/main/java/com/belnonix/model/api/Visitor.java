/*
 * Contact entry for a profile visit that adds the visit time, the visitor and a favorite value,
 * all held as unparsed strings.
 */
package com.belnonix.model.api;

import com.belnonix.model.api.raw.RawContact;

public class Visitor extends RawContact {

    private String visitorTime;

    private String visitedBy;

    private String favorite;

    private String profilpic;

    public String getVisitorTime() {
        return visitorTime;
    }

    public void setVisitorTime(String visitorTime) {
        this.visitorTime = visitorTime;
    }

    public String getVisitedBy() {
        return visitedBy;
    }

    public void setVisitedBy(String visitedBy) {
        this.visitedBy = visitedBy;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    /**
     * Overrides the inherited accessors so the picture lives in this class's own field. Calls made
     * through a RawContact reference still reach this field.
     */
    @Override
    public String getProfilpic() {
        return profilpic;
    }

    @Override
    public void setProfilpic(String profilpic) {
        this.profilpic = profilpic;
    }
}
