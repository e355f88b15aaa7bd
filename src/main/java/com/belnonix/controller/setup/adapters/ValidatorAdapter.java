/*
 * Shows a string array as spinner rows from validator_drop_item, using the same view for the
 * closed item and the drop-down entries, and can put an inline error on a row's label.
 */
package com.belnonix.controller.setup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnonix.R;

public class ValidatorAdapter extends ArrayAdapter<String> {

    //region Attributes

    private static final int RESOURCE_INVALID_INDEX = -1;
    private Context context;
    private ViewHolder holder;

    //endregion

    public ValidatorAdapter(Context context, String[] data) {
        super(context, R.layout.validator_drop_item, data);

        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Delegating to getView makes the drop-down entries identical to the selected item view.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View listItem, ViewGroup parent) {
        // A new row is inflated and its label is cached in a tag holder. Recycled rows read the
        // holder back, so findViewById runs once per row view.
        if (listItem == null) {
            listItem = LayoutInflater.from(context).inflate(R.layout.validator_drop_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) listItem.findViewById(R.id.name_lbl);

            listItem.setTag(holder);
        } else {
            holder = (ViewHolder) listItem.getTag();
        }

        holder.name.setText(getItem(position));

        return listItem;
    }

    /**
     * Expects a view built from validator_drop_item, since it looks up the name_lbl label inside
     * it.
     */
    public void setError(View view, String errorMessage) {
        TextView textView = (TextView) view.findViewById(R.id.name_lbl);
        textView.setError(errorMessage);
    }

    private class ViewHolder {
        public TextView name;
    }
}
