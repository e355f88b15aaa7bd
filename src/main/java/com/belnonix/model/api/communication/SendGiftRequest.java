/*
 * Two public string fields, category and categoryGender, are written and read directly.
 */
package com.belnonix.model.api.communication;

public class SendGiftRequest {


    public String category;
    public String categoryGender;
}
