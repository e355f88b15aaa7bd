/*
 * Array adapter that shows option strings in a popup, one label per row, drawing the first entry
 * in black and every later entry in dark red. Rows reuse convertView through a ViewHolder stored
 * as the view tag. Count and item lookups read the list given to the constructor.
 */
package com.belnonix.controller.profile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnonix.R;

import java.util.List;

/**
 *	class which gives popups a delete button :)
 */
public class DeletePopupAdapter extends ArrayAdapter<String> {

	private List<String> values;
	private ViewHolder holder;
	private Context context;
	
	public DeletePopupAdapter(Context context, List<String> values) {
		super(context, R.layout.simple_string_item, values);
		this.values = values;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.simple_string_item, null);

			holder = new ViewHolder();

			holder.label = (TextView) rowView.findViewById(R.id.label);
			
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		String item = values.get(position);
		if(item != null){
			holder.label.setText(item);
			// Colour depends on position only. With options such as [set profile, delete], just
			// the delete entry at index 1 is red.
			if(position > 0){
				holder.label.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
			} else {
				holder.label.setTextColor(context.getResources().getColor(android.R.color.black));
			}
		}
		
		return rowView;
	}

	private class ViewHolder {
		public TextView label;
	}

	@Override
	public int getCount() {
		int retVal = 0;
		try {
			// The constructor's list is preferred. Any exception is printed and leaves a count of
			// 0, which shows no rows.
			retVal = (values != null ? values.size() : super.getCount());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}
	
	@Override
	public String getItem(int position) {
		return (values != null ? values.get(position) : super.getItem(position));
	}
}
