/*
 * Shows contacts as grid cells. Each cell gets a name, an age in parentheses, an online state, a
 * country flag and an avatar. The avatar is either a gender placeholder or a picture fetched by
 * LoadPictureFromUrlCommand. The adapter keeps its own values list, and getCount, getItem and
 * getView read that list instead of the one ArrayAdapter holds. UserGridFilter, created in the
 * constructor, builds a new list from ContactManager, passes it back through setValues and then
 * redraws. Callers that swap the list directly use setValuesWithNotify, or setValues when a
 * handlers listener should decide when to redraw.
 */
package com.belnonix.controller.contacts.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.commands.LoadPictureFromUrlCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.raw.RawContact;
import com.belnonix.model.local.Gender;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

/**
 * Adapter for grid contacts lists.
 */
public class UserGridAdapter extends ArrayAdapter<RawContact> implements OnSimpleCompleteListener {
	/**
	 * Result code that setValues sends to handlers, so the listener can tell a list swap from
	 * other completions.
	 */
	public static final String DATA_SET_CHANGED = "DataSetChanged";
	/**
	 * getView treats a flag code equal to this value as no flag and hides the flag view.
	 */
	private static final int RESOURCE_INVALID_INDEX = -1;
	/**
	 * Each getView call sets this to the current cell's holder. loadPhoto reads it right after, so
	 * loadPhoto relies on being called from getView.
	 */
	private ViewHolder holder;
	@Inject
	protected ContactManager contactManager;
	@Inject
	protected ApiParser parser;
	@InjectResource(R.string.years)
	protected String years;
	@InjectResource(R.string.from)
	protected String from;

	/**
	 * The list the grid shows, replaced by setValues and setValuesWithNotify. When it is null,
	 * getCount and getItem fall back to ArrayAdapter's own list.
	 */
	private List<RawContact> values;
	private Activity activity;
	private UserGridFilter filter;
	/**
	 * Placeholder bitmap decoded from maskResourceId and passed to each picture load. It stays
	 * null if decoding failed.
	 */
	private Bitmap mask;
	private int maskResourceId;
	private int maleMaskResourceId;
	private int itemResourceId;
	private List<String> alreadyInLoadList;
	/**
	 * Listener that setValues notifies. It is null for adapters built through the two- or
	 * five-argument constructors.
	 */
	private OnSimpleCompleteListener handlers;

	public UserGridAdapter(Activity context, List<RawContact> values) {
		this(context, R.drawable.dashboard_avatar, R.drawable.dashboard_avatar_male, R.layout.user_grid_view, values);
	}

	/**
	 * Chains with null handlers, so setValues notifies nobody for adapters built this way. The
	 * mask is decoded again only when it differs from the one the chained constructor decoded.
	 */
	public UserGridAdapter(Activity context, int maskResId, int maleMaskResId, int itemResId, List<RawContact> values) {
		this(context, values, null);
		itemResourceId = itemResId;
		maleMaskResourceId = maleMaskResId;
		if (maskResourceId != maskResId) {
			maskResourceId = maskResId;
			createMask();
		}
	}

	/**
	 * Uses the same row layout and placeholders as the two-argument constructor; the five-argument
	 * constructor replaces them afterwards.
	 */
	public UserGridAdapter(Activity activity, List<RawContact> values, OnSimpleCompleteListener handlers) {
		super(activity, R.layout.user_grid_view, values);
		this.values = values;
		this.activity = activity;
		this.handlers = handlers;
		this.maskResourceId = R.drawable.dashboard_avatar;
		this.maleMaskResourceId = R.drawable.dashboard_avatar_male;
		this.itemResourceId = R.layout.user_grid_view;
		createMask();

		this.filter = new UserGridFilter(activity, this);
		this.alreadyInLoadList = new ArrayList<String>();

		// Fills parser, contactManager and the string resources. getView calls parser, so this
		// must run before the grid asks for any cell.
		RoboGuice.injectMembers(activity, this);
	}

	/**
	 * Catches Error as well as Exception, so an OutOfMemoryError while decoding leaves mask null
	 * instead of aborting construction.
	 */
	private void createMask() {
		try {
			mask = BitmapFactory.decodeResource(activity.getResources(), maskResourceId);
		} catch (Error error) {
			error.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// Inflates a cell only when the grid passes no recycled one. The child views are cached in
		// a ViewHolder tag, so recycled cells skip findViewById.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			row = inflater.inflate(itemResourceId, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) row.findViewById(R.id.avatar_img);
			holder.status = row.findViewById(R.id.status_img);
			holder.name = (TextView) row.findViewById(R.id.name_lbl);
			holder.age = (TextView) row.findViewById(R.id.count_lbl);
			holder.flag = (ImageView) row.findViewById(R.id.flag_img);
			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}

		// A position past the end of values, or a null contact, returns the cell unchanged, so a
		// recycled cell keeps showing its previous contact.
		if (position >= values.size()) {
			return row;
		}

		RawContact element = values.get(position);

		if (element == null) {
			return row;
		}

		holder.status.setSelected(parser.string2boolean(element.getLoggedIn()));
		holder.name.setText(element.getName());

		int flagRes = parser.getFlagResourceCode(element.getGeodb_parent());
		boolean emptyFlag = false;
		if (flagRes == RESOURCE_INVALID_INDEX) {
			emptyFlag = true;
		}
		// INVISIBLE rather than GONE keeps the flag's space, so cells with and without a flag
		// share one layout.
		holder.flag.setVisibility((emptyFlag) ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
		if (!emptyFlag) {
			holder.flag.setImageResource(flagRes);
		}

		String age = element.getAge();
		// A missing age shows as "(--)"; an age of "27" shows as "(27)".
		age = (age == null) ? "--" : element.getAge();
		holder.age.setText("(" + age + ")");

		boolean isMale = (parser.string2gender(element.getGender()) == Gender.MALE);

		// The picture path is appended to ApiUrls.SERVER_WEB. Without a path, the placeholder is
		// chosen by gender: MALE gets the male mask and any other gender gets the default mask.
		if (element.getProfilpic() != null && !element.getProfilpic().isEmpty()) {
			loadPhoto(ApiUrls.SERVER_WEB + element.getProfilpic(), holder.avatar, isMale);
		} else {
			holder.avatar.setImageResource((isMale) ? maleMaskResourceId : maskResourceId);
		}

		return row;
	}

	private void loadPhoto(String url, ImageView view, boolean isMale) {
		ImageLoadInput input = new ImageLoadInput();
		input.setUrl(url);
		input.setKeyMod("StatusOnlyGrid");
		input.setMask(mask);
		input.setMaskId(R.drawable.dashboard_avatar);

		// Shows the gender placeholder until the command sets a picture, so a recycled cell does
		// not keep the previous contact's face.
		holder.avatar.setImageResource((isMale) ? maleMaskResourceId : maskResourceId);
		LoadPictureFromUrlCommand command = new LoadPictureFromUrlCommand();
		// Each load gets a new command with its members injected from the activity.
		RoboGuice.injectMembers(activity, command);
		command.execute(activity, view, input);
	}

	/**
	 * Only stores the type. The list changes the next time the filter runs through
	 * getFilter().filter(...).
	 */
	public void setFilterType(int type) {
		if (this.filter != null)
			this.filter.setFilterType(type);
	}

	@Override
	public void onComplete(SimpleCompleteResult result) {
		notifyDataSetChanged();
	}

	@Override
	public void onError(String result, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public int getCount() {
		int count = 0;

		// Any exception while counting is printed and the grid is treated as empty.
		try {
			count = (values != null) ? values.size() : super.getCount();
		} catch (Exception e) {
			count = 0;
			e.printStackTrace();
		}

		return count;
	}

	@Override
	public RawContact getItem(int position) {
		if (values != null) {
			return values.get(position);
		}

		return super.getItem(position);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Frees the placeholder's pixels and then asks the VM for a collection. The field still points
	 * at the recycled bitmap, and no method here decodes it again.
	 */
	public void recycleMask() {
		if (mask != null && !mask.isRecycled()) {
			mask.recycle();
			System.gc();
		}
	}

	/**
	 * Swaps the list without redrawing. The grid updates only when handlers triggers it or the
	 * caller calls notifyDataSetChanged, as UserGridFilter does.
	 */
	public void setValues(List<RawContact> values) {
		this.values = values;
		if (handlers != null)
			handlers.onComplete(new SimpleCompleteResult(DATA_SET_CHANGED));
	}

	/**
	 * Swaps the list and redraws at once, whether or not handlers is set.
	 */
	public void setValuesWithNotify(List<RawContact> values) {
		this.values = values;
		notifyDataSetChanged();
	}

	/**
	 * Holds references to the views of a grid item.
	 */
	private class ViewHolder {

		public ImageView avatar;
		public View status;
		public TextView name;
		public TextView age;
		public ImageView flag;

	}
}
