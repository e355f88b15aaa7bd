/*
 * Extends SimpleResponse with a list of ChattycoinPicture entries held in the field pattern, which
 * is null until set.
 */
package com.belnonix.model.api.communication;

import com.belnonix.model.api.ChattycoinPicture;

import java.util.List;

public class ChattycoinResponse extends SimpleResponse {

    private List<ChattycoinPicture> pattern;

    public List<ChattycoinPicture> getPattern() {
        return pattern;
    }

    public void setPattern(List<ChattycoinPicture> pattern) {
        this.pattern = pattern;
    }
}
