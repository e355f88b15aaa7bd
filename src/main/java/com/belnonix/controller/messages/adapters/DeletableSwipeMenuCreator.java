/*
 * Builds the single red swipe action shown behind a list row. Each time the swipe menu library
 * asks for a menu, create adds one item whose title is the injected delete string. The constructor
 * injects that string before it returns, so it is set before create can be called.
 */
package com.belnonix.controller.messages.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.belnonix.R;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class DeletableSwipeMenuCreator implements SwipeMenuCreator
{
    @InjectResource(R.string.delete)
    protected String delete;

    private Context context;

    public DeletableSwipeMenuCreator(Context context)
    {
        this.context = context;
        // Injection runs in the constructor so the delete title is already filled when the library
        // first calls create.
        RoboGuice.injectMembers(context, this);
    }

    @Override
    public void create(SwipeMenu menu)
    {
        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                context);
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.RED));
        // set item width
        deleteItem.setWidth(dp2px(120));
        // set item title
        deleteItem.setTitle(delete);
        // set item title fontsize
        deleteItem.setTitleSize(18);
        // set item title font color
        deleteItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(deleteItem);
    }

    /**
     * Converts density-independent pixels to raw pixels for the current screen. For example, at
     * density 2.0, 120 dp gives 240 px; the cast drops any fraction.
     */
    private int dp2px(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}
