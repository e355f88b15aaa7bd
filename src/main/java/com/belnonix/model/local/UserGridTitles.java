/*
 * Eight distinct int codes numbered 0 to 7 with no gaps, usable as indexes or switch labels.
 */
package com.belnonix.model.local;

public class UserGridTitles {
    public static final int VISITORS = 0;
    public static final int FRIENDS = 1;
    public static final int FAVORITE = 2;
    public static final int BLOCKED = 3;
    public static final int NONE = 4;
    public static final int SEARCH = 5;
    public static final int NEXT = 6;
    public static final int PARTNER = 7;
}
