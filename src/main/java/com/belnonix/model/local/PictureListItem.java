/*
 * A list of RawPicture entries that adds nothing to ArrayList itself.
 */
package com.belnonix.model.local;

import com.belnonix.model.api.raw.RawPicture;

import java.util.ArrayList;

public class PictureListItem extends ArrayList<RawPicture> {
}
