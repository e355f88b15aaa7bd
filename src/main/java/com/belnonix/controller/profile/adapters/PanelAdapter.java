/*
 * Adapter that renders name/value pairs as panel_item rows, each either a bold section heading or
 * a title with its value. A pair whose value equals MAIN_TITLE_SIGN marks a heading. A pair whose
 * name equals the injected wizard_profile_text string keeps its value but hides its title.
 * Injection runs in the constructor, before any row is bound.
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

import org.apache.http.message.BasicNameValuePair;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class PanelAdapter extends ArrayAdapter<BasicNameValuePair> {
	
	/**
	 * Sentinel compared by equality against row values; callers set it as a pair's value to
	 * request a heading row.
	 */
	public static final String MAIN_TITLE_SIGN = "!@#$%^&*";

	private List<BasicNameValuePair> values;
	private ViewHolder holder;
	private Context context;
	
	@InjectResource(R.string.wizard_profile_text)
	protected String profileText;
	
	public PanelAdapter(Context context, List<BasicNameValuePair> values) {
		super(context, R.layout.panel_item, values);
		this.values = values;
		this.context = context;
		
		RoboGuice.injectMembers(context, this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.panel_item, null);

			holder = new ViewHolder();

			holder.title = (TextView) rowView.findViewById(R.id.title_lbl);
			holder.value = (TextView) rowView.findViewById(R.id.value_lbl);
			// Bold Title for Main-Items
			holder.mainTitle = (TextView) rowView.findViewById(R.id.main_title_lbl);
			
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		BasicNameValuePair item = values.get(position);
		if(item != null){
			String title = item.getName();
			holder.title.setText(title);
			// Both labels receive the title, and the visibility flags below decide which one
			// shows.
			holder.mainTitle.setText(title);
			String text = item.getValue();
			holder.value.setText(text);
			// Main-Title if no Value Label is visible
			boolean isMainTitle = (text != null && text.equals(MAIN_TITLE_SIGN));
			boolean isProfileText = (title != null && title.equals(profileText));
			holder.mainTitle.setVisibility(isMainTitle ? View.VISIBLE : View.GONE);
			// For example, ("Photos", "5") shows title and value, a pair with MAIN_TITLE_SIGN
			// shows only the bold main title, and a pair titled with profileText shows only its
			// value.
			holder.title.setVisibility((!isMainTitle && !isProfileText) ? View.VISIBLE : View.GONE);
			holder.value.setVisibility(isMainTitle ? View.GONE : View.VISIBLE);
		}
		
		return rowView;
	}

	private class ViewHolder {
		public TextView title;
		public TextView value;
		public TextView mainTitle;
	}

	@Override
	public int getCount() {
		int retVal = 0;
		try {
			// Reads the constructor's list; an exception is printed and leaves 0.
			retVal = (values != null ? values.size() : super.getCount());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}
	
	@Override
	public BasicNameValuePair getItem(int position) {
		return (values != null ? values.get(position) : super.getItem(position));
	}
}
