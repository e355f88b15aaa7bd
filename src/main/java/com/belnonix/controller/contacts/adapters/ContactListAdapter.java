/*
 * Renders a list of RawContact entries in which some entries act as section headers and the rest
 * as contact rows showing name, location, age, flag and avatar. The shown list is held in values:
 * setValues replaces it and tells the optional listener with DATA_SET_CHANGED, while
 * setValuesWithNotify replaces it and invalidates the views. Filtering is not built in; getFilter
 * returns whatever setFilter stored, and filters such as FavoritesListFilter push their results
 * back through setValues. Avatars come from ContactManager's bitmap cache; on a miss a placeholder
 * is shown, a load starts once per URL, and its completion redraws the list.
 */
package com.belnonix.controller.contacts.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.belnonix.model.local.AvatarState;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.utils.DateUtil;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class ContactListAdapter extends ArrayAdapter<RawContact> implements OnSimpleCompleteListener {
    /**
     * Id that marks a header entry; getView shows that entry's name as a title and hides the
     * contact panel.
     */
    public static final String TITLE_ID = "@#$$#%^$%&";
    /**
     * Result code sent to the listener whenever setValues replaces the list.
     */
    public static final String DATA_SET_CHANGED = "ContactDataSetChanged";

    /**
     * Flag code that, when returned by the parser, means there is no flag to show.
     */
    private static final int RESOURCE_INVALID_INDEX = -1;

    private Activity activity;
    private List<RawContact> values;

    /**
     * One field per adapter, shared by all of its rows. loadPhoto writes to whichever holder
     * getView assigned last, so it must only be called from getView after that assignment.
     */
    private ViewHolder holder;
    private Filter filter;

    /**
     * Modified avatar URLs whose download has already started; entries are only ever added, so
     * each URL is requested at most once per adapter.
     */
    private List<String> alreadyInLoadList;

    /**
     * Optional listener; it is null when the adapter is built with the two-argument constructor.
     */
    private OnSimpleCompleteListener handlers;

    @Inject
    protected ContactManager contactManager;
    @Inject
    protected ApiParser parser;

    @Inject
    protected DateUtil dateUtil;

    @InjectResource(R.string.from)
    protected String from;

    @InjectResource(R.string.years)
    protected String years;

    public ContactListAdapter(Activity activity, List<RawContact> values) {
        this(activity, values, null);
    }

    public ContactListAdapter(Activity activity, List<RawContact> values, OnSimpleCompleteListener callback) {
        super(activity, R.layout.contact_list_item, values);
        this.values = values;
        this.activity = activity;
        this.handlers = callback;

        alreadyInLoadList = new ArrayList<String>();

        // Injection must happen before getView runs, since getView uses parser, contactManager and
        // the string resources.
        RoboGuice.injectMembers(activity, this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A new row looks up its child views once and keeps them in the tag; a recycled row
            // reads them back from the tag.
            convertView = LayoutInflater.from(activity).inflate(R.layout.contact_list_item, null);

            holder = new ViewHolder();

            holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar_img));
            holder.lyCounter = convertView.findViewById(R.id.counter_container);
            holder.lblCounter = ((TextView) convertView.findViewById(R.id.counter_lbl));
            holder.status = convertView.findViewById(R.id.status_img);
            holder.name = ((TextView) convertView.findViewById(R.id.name_lbl));
            holder.about = ((TextView) convertView.findViewById(R.id.about_lbl));
            holder.flag = ((ImageView) convertView.findViewById(R.id.flag_img));
            holder.panelItem = convertView.findViewById(R.id.item_panel);

            holder.lblTitle = ((TextView) convertView.findViewById(R.id.title_lbl));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions past the end of values return the view unchanged.
        if (position >= this.values.size())
            return convertView;

        RawContact item = this.values.get(position);
        if (item == null)
            return convertView;

        // Entries whose id is TITLE_ID are section headers, not contacts
        boolean isTitle = (item.getId() != null && item.getId().equals(TITLE_ID));

        holder.panelItem.setVisibility(isTitle ? View.GONE : View.VISIBLE);
        holder.lblTitle.setVisibility(isTitle ? View.VISIBLE : View.GONE);

        if (isTitle) {
            holder.lblTitle.setText(item.getName());
            return convertView;
        }

        // The counter area is hidden on contact rows, which matches the hasCounter false passed to
        // loadPhoto below.
        holder.lyCounter.setVisibility(View.GONE);
        holder.status.setSelected(parser.string2boolean(item.getLoggedIn()));

        holder.name.setText(item.getName());

        // For example, from "from", plz "10115", age "30" and years "years" give "from 10115, 30
        // years"; an empty from drops the prefix and its space.
        StringBuilder about = new StringBuilder(from.isEmpty() ? "" : from + " ").append(item.getPlz()).append(", ").append(item.getAge()).append(" ").append(years);
        holder.about.setText(about);

        int flag = parser.getFlagResourceCode(item.getGeodb_parent());
        // INVISIBLE rather than GONE keeps the flag's space in the layout.
        holder.flag.setVisibility((flag != RESOURCE_INVALID_INDEX ? View.VISIBLE : View.INVISIBLE));
        if (flag != RESOURCE_INVALID_INDEX)
            holder.flag.setImageResource(flag);

        // The photo URL is the server base joined with the profile picture path.
        loadPhoto(ApiUrls.SERVER_WEB + item.getProfilpic(), false, item.getGender());

        return convertView;
    }

    /**
     * Writes into the shared holder field, so the result lands on the row getView is currently
     * filling.
     */
    private void loadPhoto(String url, boolean hasCounter, String gender) {
        ImageLoadInput input = new ImageLoadInput();
        input.setUrl(url);
        // The key suffix and the mask go into input, and getModifiedUrl then serves as the key for
        // both the cache lookup and the load-once check.
        input.setKeyMod((hasCounter ? "StatusAndCounter" : "StatusOnly"));
        input.setMaskId((hasCounter ? R.drawable.messages_photo_dialog : R.drawable.messages_photo));

        Bitmap bitmap = contactManager.getBitmap(input.getModifiedUrl());
        if (bitmap != null) {
            holder.avatar.setImageBitmap(bitmap);
            return;
        }

        // The placeholder is chosen by gender and avatar state and stays until a redraw finds the
        // real bitmap.
        holder.avatar.setImageResource(parser.getUserNoAvatarCode(gender, (hasCounter ? AvatarState.COUNTER : AvatarState.STATUS)));

        // A URL whose load has already started is not requested again.
        for (String id : alreadyInLoadList) {
            if (id != null && id.equals(input.getModifiedUrl()))
                return;
        }

        alreadyInLoadList.add(input.getModifiedUrl());

        LoadPictureFromUrlCommand command = new LoadPictureFromUrlCommand();
        RoboGuice.injectMembers(activity, command);
        command.execute(activity, this, input);
    }

    @Override
    public void onComplete(SimpleCompleteResult output) {
        // Any finished picture load redraws all rows, and getView then looks each bitmap up again.
        notifyDataSetChanged();
    }

    @Override
    public void onError(String error, Exception e) {
        e.printStackTrace();
    }

    @Override
    public int getCount() {
        int res = 0;

        try {
            // Falls back to the base ArrayAdapter's count when values is null; any exception
            // yields 0.
            res = (this.values != null ? this.values.size() : super.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public RawContact getItem(int position) {
        // Same null fallback as getCount.
        return (this.values != null ? this.values.get(position) : super.getItem(position));
    }

    @Override
    public Filter getFilter() {
        // Null until setFilter is called.
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setValues(List<RawContact> values) {
        this.values = values;

        if (handlers != null)
            handlers.onComplete(new SimpleCompleteResult(DATA_SET_CHANGED));
    }

    /**
     * Replaces the list without calling the listener and makes the attached view rebuild.
     */
    public void setValuesWithNotify(List<RawContact> values) {
        this.values = values;
        notifyDataSetInvalidated();
    }

    private class ViewHolder {
        public ImageView avatar;
        public View lyCounter;
        public View status;
        public TextView name;
        public TextView about;
        public ImageView flag;
        public TextView lblCounter;

        public TextView lblTitle;
        public View panelItem;
    }
}
