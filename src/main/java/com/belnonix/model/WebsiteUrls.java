/*
 * Builds help and legal page addresses by appending slash-prefixed paths to ApiUrls.SERVER_WEB.
 * The values are fixed once, when this class initialises.
 */
package com.belnonix.model;

public class WebsiteUrls {

    public static final String FAQ = ApiUrls.SERVER_WEB + "/home/faq";
    public static final String AGB = ApiUrls.SERVER_WEB + "/home/agbs";
    public static final String ABOUT_US = ApiUrls.SERVER_WEB + "/home/aboutus";
    public static final String DISCLAIMER = ApiUrls.SERVER_WEB + "/home/widerruf";
    public static final String IMPRINT = ApiUrls.SERVER_WEB + "/home/impressum";
    public static final String PRIVACY_POLICY = ApiUrls.SERVER_WEB + "/home/datenschutz";

}
