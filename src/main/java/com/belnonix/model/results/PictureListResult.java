/*
 * Completion result carrying a list of RawPicture items and a type label; the list reference is
 * stored as passed, not copied, so later changes to it show through getPictures.
 */
package com.belnonix.model.results;

import com.belnonix.model.api.raw.RawPicture;

import java.util.List;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

public class PictureListResult extends SimpleCompleteResult {

    private List<RawPicture> pictures;
    private String type;

    /**
     * Delegates to the three-argument constructor with an empty type, so callers that need no
     * label still get a non-null type.
     */
    public PictureListResult(String description, List<RawPicture> pictures) {
        this(description, pictures, "");
    }

    public PictureListResult(String description, List<RawPicture> pictures, String type) {
        super(description);
        this.pictures = pictures;
        this.type = type;
    }

    public List<RawPicture> getPictures() {
        return pictures;
    }

    public String getType() {
        return type;
    }
}
