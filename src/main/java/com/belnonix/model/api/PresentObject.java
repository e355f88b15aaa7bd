package com.belnonix.model.api;

/**
 * A present with a price in funcoins. Its fields are public and are read and written directly.
 */
public class PresentObject {

    public String category;
    /**
     * Unique ID, used to identify presents.
     */
    public String id;
    /**
     * Name of the present.
     */
    public String name;
    /**
     * Full-sized image.
     */
    public String picture;
    /**
     * Price in funcoins.
     */
    public int price;
    /**
     * 'Male' or 'Female' value.
     */
    public String categoryGender;
    /**
     * Description of the present.
     */
    public String textVal;
}
