/*
 * Shows one avatar image per chattycoin picture. Row views are reused through a ViewHolder kept in
 * each row's tag. A picture with a path is loaded by LoadPictureFromUrlCommand under the
 * "Chattycoin" cache modifier with the decoded mask. An empty or null path shows the default
 * drawable instead. setValues replaces the list, redraws it, and reports DATA_SET_CHANGED to the
 * handlers when they are set.
 */
package com.belnonix.controller.messages.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belnonix.R;
import com.belnonix.controller.commands.LoadPictureFromUrlCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.ChattycoinPicture;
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
 * Adapter showing a thumbnail for each chattycoin picture.
 */
public class ChattycoinsAdapter extends ArrayAdapter<ChattycoinPicture> implements OnSimpleCompleteListener {

    /**
     * Result code sent by setValues.
     */
    public static final String DATA_SET_CHANGED = "DataSetChanged";

    /**
     * Each getView call sets it, and loadPhoto reads it.
     */
    private ViewHolder holder;
    private Activity activity;
    private OnSimpleCompleteListener handlers;
    /**
     * Starts as the same list given to the superclass, so both counts agree until setValues
     * replaces it.
     */
    private List<ChattycoinPicture> values;
    private List<String> alreadyInLoadList;
    private Bitmap mask;

    @Inject
    protected ApiParser parser;
    @Inject
    protected ContactManager contactManager;

    @InjectResource(R.string.years)
    protected String years;
    @InjectResource(R.string.from)
    protected String from;

    private static final int RESOURCE_INVALID_INDEX = -1;

    public ChattycoinsAdapter(Activity activity, List<ChattycoinPicture> data, OnSimpleCompleteListener handlers) {
        super(activity, R.layout.chattycoins_view, data);
        this.values = data;
        this.activity = activity;
        this.handlers = handlers;
        alreadyInLoadList = new ArrayList<>();
        createMask();
        RoboGuice.injectMembers(activity, this);
    }

    private void createMask(){
        try{
            // Error is caught too, so a failed decode leaves mask null instead of ending the app.
            mask  =BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_male_chat);
        }catch (Error e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A row is inflated only when none is recycled. A recycled row brings its holder back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.chattycoins_view, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the end returns the row untouched, so a recycled row keeps its previous
        // image.
        if(position >= values.size()){
            return convertView;
        }

        ChattycoinPicture item = values.get(position);
        if(item == null){
            return convertView;
        }


        if(item.getPicture() != null && !item.getPicture().isEmpty()){
            // For a path such as "c/1.png" the request URL is ApiUrls.SERVER_WEB + "c/1.png".
            loadPhoto(ApiUrls.SERVER_WEB + item.getPicture(), holder.avatar);
        }else{
            holder.avatar.setImageResource(R.drawable.user_male_chat);
        }

        return convertView;
    }

    private void loadPhoto(final String url, ImageView view){
        final ImageLoadInput input = new ImageLoadInput();
        input.setUrl(url);
        input.setKeyMod("Chattycoin");
        input.setMask(mask);
        input.setMaskId(R.drawable.user_male_chat);

        // Sets the default image on holder.avatar, which is the same view passed in from getView.
        holder.avatar.setImageResource(R.drawable.user_male_chat);
        final LoadPictureFromUrlCommand command = new LoadPictureFromUrlCommand();
        RoboGuice.injectMembers(activity, command);
        // No listener is passed here, so these loads do not call this adapter's onComplete.
        command.execute(activity, view, input);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // Redraws all rows when a command reporting to this adapter finishes.
        notifyDataSetChanged();
    }

    @Override
    public void onError(String errorCode, Exception exception) {
        exception.printStackTrace();
    }

    @Override
    public int getCount() {
        // Falls back to the superclass count only if values is null.
        int count = 0;
        try{
            count = (values != null ? values.size() : super.getCount());
        }catch (Exception e){
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public ChattycoinPicture getItem(int position) {
        // No bounds check: a position outside values throws from List.get.
        return (values != null ? values.get(position) : super.getItem(position));
    }


    private class ViewHolder {
        public ImageView avatar;
    }

    public void recycleMask(){
        // The isRecycled check makes repeated calls harmless. System.gc only asks the runtime to
        // collect.
        if(mask != null && !mask.isRecycled()){
            mask.recycle();
            System.gc();
        }
    }

    public void setValues(List<ChattycoinPicture> values){
        // The list is kept as given. handlers may be null, and is then skipped.
        this.values = values;
        notifyDataSetChanged();
        if(handlers != null){
            handlers.onComplete(new SimpleCompleteResult(DATA_SET_CHANGED));
        }
    }

}
