/*
 * Binds message summaries to list rows. getView reuses or inflates a row, then fills the unread
 * counter, online status, name, text, date and flag. It then calls loadPhoto, which shows a cached
 * avatar or a gender placeholder and starts one download per modified URL. When a download
 * finishes, onComplete calls notifyDataSetChanged, so visible rows are rebound and look up the
 * cache again. Rows come from the values list, which MessageListFilter swaps in through setValues.
 * The holder field is shared state: loadPhoto writes through whatever getView set last, so it must
 * run right after getView binds a row.
 */
package com.belnonix.controller.messages.adapters;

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
import com.belnonix.model.api.Message;
import com.belnonix.model.api.MessagePicture;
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

public class MessageListAdapter extends ArrayAdapter<Message> implements OnSimpleCompleteListener
{
    /**
     * Result code sent to the optional handlers listener whenever setValues replaces the row list.
     */
    public static final String DATA_SET_CHANGED = "DataSetChanged";

    /**
     * Sentinel compared with getFlagResourceCode's result; a match hides the flag view.
     */
    private static final int RESOURCE_INVALID_INDEX = -1;

    private Activity activity;

    @Inject
    protected DateUtil dateUtil;
    @Inject
    protected ApiParser parser;
    @Inject
    protected ContactManager contactManager;

    /**
     * Source of the rows. It starts as the list given to ArrayAdapter, but setValues can replace
     * it without ArrayAdapter knowing, which is why getCount and getItem read it directly.
     */
    private List<Message> values;
    /**
     * Always holds the row bound last in getView; loadPhoto writes the avatar through it.
     */
    private ViewHolder holder;
    private Filter filter;
    /**
     * Modified URLs whose download has already been started. Nothing in this class removes
     * entries, so each URL is requested at most once per adapter, even after a failed load.
     */
    private List<String> alreadyInLoadList;
    /**
     * Optional listener told about list swaps; it is null when the two-argument constructor is
     * used.
     */
    private OnSimpleCompleteListener handlers;

    public MessageListAdapter(Activity activity, List<Message> values)
    {
        this(activity, values, null);
    }

    public MessageListAdapter(Activity activity, List<Message> values, OnSimpleCompleteListener handlers)
    {
        super(activity, R.layout.messages_list_item, values);
        this.values = values;
        this.activity = activity;
        this.handlers = handlers;
        this.alreadyInLoadList = new ArrayList<String>();
        // Fills dateUtil, parser and contactManager; getView depends on all three.
        RoboGuice.injectMembers(activity, this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        if (rowView == null)
        {
            rowView = LayoutInflater.from(activity).inflate(R.layout.messages_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) rowView.findViewById(R.id.avatar_img);
            holder.lyCounter = rowView.findViewById(R.id.counter_container);
            holder.lblCounter = (TextView) rowView.findViewById(R.id.counter_lbl);
            holder.status = rowView.findViewById(R.id.status_img);
            holder.date = (TextView) rowView.findViewById(R.id.date_lbl);
            holder.name = (TextView) rowView.findViewById(R.id.name_lbl);
            holder.message = (TextView) rowView.findViewById(R.id.message_lbl);
            holder.flag = (ImageView) rowView.findViewById(R.id.flag_img);
            // Storing the holder in the tag lets recycled rows skip every findViewById call.
            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position beyond values returns the row as it is, so a stale position cannot throw; a
        // recycled row then keeps its old content.
        if (position >= values.size()) return rowView;

        final Message message = values.get(position);
        if (message == null) return rowView;

        // The unread count arrives as a string. The badge shows only when it parses above zero:
        // "3" shows the badge with 3, while "0" hides it and clears the label.
        final boolean hasCounter = parser.string2int(message.getUngelesen()) > 0;
        holder.lyCounter.setVisibility(hasCounter ? View.VISIBLE : View.GONE);
        holder.lblCounter.setText(hasCounter ? message.getUngelesen() : "");

        holder.status.setSelected(parser.string2boolean(message.getLoggedIn()));

        holder.name.setText(message.getName());

        // Falls back to getTextVal when content is null or empty.
        final boolean isContentEmpty = message.getContent() == null || message.getContent().isEmpty();
        holder.message.setText(isContentEmpty ? message.getTextVal() : message.getContent());

        final String date = dateUtil.parseBasicApiDate(message.getDate());
        holder.date.setText(date);

        final int flagResId = parser.getFlagResourceCode(message.getGeodb_parent());
        final boolean hasFlag = flagResId != RESOURCE_INVALID_INDEX;
        // INVISIBLE rather than GONE keeps the flag's layout space, so rows without a flag stay
        // aligned.
        holder.flag.setVisibility(hasFlag ? View.VISIBLE : View.INVISIBLE);
        if (hasFlag) holder.flag.setImageResource(flagResId);

        // The avatar path defaults to getPicture. A non-empty profile path on the first picture
        // replaces it. Either way it is then prefixed with the server web root.
        String url = message.getPicture();
        MessagePicture firstPicture;
        if (message.getPictures() == null || message.getPictures().isEmpty()) firstPicture = null;
        else firstPicture = message.getPictures().get(0);
        if (firstPicture != null && firstPicture.getProfil() != null && !firstPicture.getProfil().isEmpty()) url = firstPicture.getProfil();
        url = ApiUrls.SERVER_WEB + url;
        loadPhoto(url, hasCounter, message.getGender());

        return rowView;
    }

    /**
     * The key modifier and mask depend on the counter state and are set before getModifiedUrl is
     * read. That value serves as both the cache key and the pending-load key, so badge and
     * non-badge variants are handled separately.
     */
    private void loadPhoto(String url, boolean hasCounter, String gender)
    {
        ImageLoadInput input = new ImageLoadInput();
        input.setUrl(url);
        input.setKeyMod(hasCounter ? "StatusAndCounter" : "StatusOnly");
        input.setMaskId(hasCounter ? R.drawable.messages_photo_dialog : R.drawable.messages_photo);

        Bitmap bmp = contactManager.getBitmap(input.getModifiedUrl());
        if (bmp != null)
        {
            holder.avatar.setImageBitmap(bmp);
        }
        else
        {
            // The placeholder stays until a later rebind finds the downloaded bitmap in the cache.
            holder.avatar.setImageResource(parser.getUserNoAvatarCode(gender, hasCounter ? AvatarState.COUNTER : AvatarState.STATUS));

            // Returns early if a download for this key is already pending, so repeated getView
            // calls during scrolling start only one request.
            for (String pendingUrl : alreadyInLoadList)
            {
                if (pendingUrl != null && pendingUrl.equals(input.getModifiedUrl())) return;
            }

            alreadyInLoadList.add(input.getModifiedUrl());

            LoadPictureFromUrlCommand command = new LoadPictureFromUrlCommand();
            // The command needs injection before execute. The adapter passes itself as listener,
            // so completion lands in onComplete and failure in onError.
            RoboGuice.injectMembers(activity, command);
            command.execute(activity, this, input);
        }
    }

    @Override
    public void onComplete(SimpleCompleteResult result)
    {
        // The result is not inspected; rebinding all visible rows is enough for them to query the
        // cache again.
        notifyDataSetChanged();
    }

    @Override
    public void onError(String error, Exception e)
    {
        // Failures are only printed. The URL stays in alreadyInLoadList, so it is not retried.
        e.printStackTrace();
    }

    @Override
    public int getCount()
    {
        int count = 0;
        try
        {
            // Uses ArrayAdapter's count only when values is null. Any exception here yields 0 rows
            // instead of crashing the list.
            count = values != null ? values.size() : super.getCount();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public Message getItem(int position)
    {
        // With values set, an out-of-range position throws from the list itself.
        return values != null ? values.get(position) : super.getItem(position);
    }

    @Override
    public Filter getFilter()
    {
        // The default filter is created and injected once; setFilter can later replace it.
        if (filter == null)
        {
            filter = new MessageListFilter(activity, this);
            RoboGuice.getInjector(activity).injectMembers(filter);
        }
        return filter;
    }

    public void setFilter(Filter filter)
    {
        this.filter = filter;
    }

    private class ViewHolder
    {
        public View status;
        public TextView date;
        public TextView name;
        public TextView message;
        public ImageView flag;
        public ImageView avatar;
        public TextView lblCounter;
        public View lyCounter;
    }

    /**
     * Swaps the rows without calling notifyDataSetChanged itself; MessageListFilter does that
     * after sorting.
     */
    public void setValues(List<Message> values)
    {
        this.values = values;
        if (handlers != null)
            handlers.onComplete(new SimpleCompleteResult(DATA_SET_CHANGED));
    }
}
