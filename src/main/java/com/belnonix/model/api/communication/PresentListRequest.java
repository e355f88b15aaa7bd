/*
 * Two public string fields, category and categoryGender, are set directly with no accessors.
 */
package com.belnonix.model.api.communication;

public class PresentListRequest {

    public String category;
    public String categoryGender;
}
