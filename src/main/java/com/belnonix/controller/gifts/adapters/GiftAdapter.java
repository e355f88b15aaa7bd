/*
 * Supplies rows for a drop-down of present objects, showing each item's textVal in one label. When
 * the list is empty it reports a single row that shows the please-choose string instead, and
 * drop-down rows are built the same way as the closed row.
 */
package com.belnonix.controller.gifts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.model.api.PresentObject;

import java.util.ArrayList;

public class GiftAdapter extends ArrayAdapter<PresentObject> {

    private Context context;
    private ViewHolder holder;

    public GiftAdapter(Context context, ArrayList<PresentObject> values) {
        super(context, R.layout.validator_drop_item, values);
        this.context = context;
    }

    @Override
    public int getCount() {
        // an empty list still shows one "please choose" row
        if (super.getCount() == 0) {
            // With zero items the adapter still reports one row, position 0, which getView fills
            // with the placeholder instead of an item.
            return 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reusing getView gives the open list the same layout and text as the selected row.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.validator_drop_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name_lbl);
            // The holder is stored as the tag so a recycled row skips findViewById.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Checked against the real count, since getItem(0) on an empty list would fail while
        // getCount reports 1.
        if (super.getCount() == 0) {
            holder.name.setText(getContext().getString(R.string.please_choose));
            return convertView;
        } else {
            PresentObject present = getItem(position);
            // Items with null text show no text, not what the recycled row last showed.
            holder.name.setText(present != null && present.textVal != null ? present.textVal : "");
        }
        return convertView;
    }

    private class ViewHolder {

        public TextView name;

    }

}
