/*
 * Extends SimpleResponse with a list of RawPicture entries, stored as given by setPictures and
 * null until then.
 */
package com.belnonix.model.api.communication;

import com.belnonix.model.api.raw.RawPicture;

import java.util.List;

public class PictureResponse extends SimpleResponse {

    private List<RawPicture> pictures;

    public List<RawPicture> getPictures() {
        return pictures;
    }

    public void setPictures(List<RawPicture> pictures) {
        this.pictures = pictures;
    }
}
