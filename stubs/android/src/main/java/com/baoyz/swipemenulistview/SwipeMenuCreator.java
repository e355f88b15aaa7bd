// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), written from the app's calls.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of one row. SwipeMenuListView calls it once for every row view it makes.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
