/*
 * Adapter for a photo grid in which each row item holds up to three pictures shown in three image
 * slots. In the first row of the own profile, an add button replaces the third slot. Thumbnails
 * come from the bitmap cache in ContactManager or are fetched by LoadPictureFromUrlCommand, and a
 * list of keys ensures each missing image is requested once. A tap opens PhotoOverviewActivity for
 * result, and on the own profile a long press offers set-as-profile and delete commands. Command
 * results return through onComplete, which forwards a refresh request to the handlers listener and
 * redraws the rows.
 */
package com.belnonix.controller.profile.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belnonix.R;
import com.belnonix.controller.commands.LoadPictureFromUrlCommand;
import com.belnonix.controller.messages.adapters.ChatListFilter;
import com.belnonix.controller.profile.activities.PhotoOverviewActivity;
import com.belnonix.controller.profile.commands.DeletePhotoCommand;
import com.belnonix.controller.profile.commands.SetPhotoProfileCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.SimplePhotoRequest;
import com.belnonix.model.api.raw.RawPicture;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.model.local.PictureListItem;
import com.belnonix.utils.DateUtil;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class PhotoListAdapter extends ArrayAdapter<PictureListItem> implements OnSimpleCompleteListener {

	private static final int RESOURCE_INVALID_INDEX = -1;
	/**
	 * Result codes sent to the handlers listener: ADD_PHOTO_CLICKED when the add button is tapped,
	 * and REFRESH_VIEW after a profile change or deletion.
	 */
	public static final String ADD_PHOTO_CLICKED = "AddPhotoClicked";
	public static final String REFRESH_VIEW = "RefreshView";
	/**
	 * A picture whose filename equals this marker is a placeholder and is drawn as an invisible
	 * slot.
	 */
	public static final String BLANK_ITEM = "BlankItem";
	/**
	 * Request code for PhotoOverviewActivity, which the hosting activity receives in its result
	 * callback.
	 */
	public static final int PHOTO_OVERVIEW_REQUEST = 1003;
	
	private List<PictureListItem> values;
	/**
	 * Holds the modified URLs whose download has started; loadPhoto checks it so a slot redrawn
	 * before its image arrives does not start a second load.
	 */
	private List<String> alreadyInLoadList;
	/**
	 * Holds the holder of the row most recently bound. setupAddBtn reads this field, so it must
	 * run inside getView right after the field is set.
	 */
	private ViewHolder holder;
	private Activity activity;
	private OnSimpleCompleteListener handlers;
	
	// true if the own profile is displayed, enables the picture options
	private boolean isUser;

	@InjectResource(R.string.delete_photo)
	protected String delete;
	
	@InjectResource(R.string.set_profile)
	protected String setProfile;

	@Inject
	protected DateUtil dateUtil;

	@Inject
	protected ApiParser parser;
	
	@Inject
	protected UserManager userManager;
	
	@Inject
	protected ContactManager contactManager;
	
	@Inject
	protected DeletePhotoCommand deletePhoto;
	
	@Inject
	protected SetPhotoProfileCommand setPhotoProfile;

	private ChatListFilter filter;
	
	// if true, friendsonly pictures will be shown
	private boolean isFriend;
	
	public PhotoListAdapter(Activity activity, OnSimpleCompleteListener handlers, List<PictureListItem> values) {
		// Defaults to the own profile, with isUser true and isFriend false.
		this(activity, handlers, values, true, false);
	}
	
	/**
	 * Constructor
	 * @param activity
	 * @param handlers
	 * @param values
	 * @param isUser -> true if are in own profile
	 * @param isFriend -> true if friend profiles are displayed
	 */
	public PhotoListAdapter(Activity activity, OnSimpleCompleteListener handlers, List<PictureListItem> values, boolean isUser, boolean isFriend) {
		super(activity, R.layout.photos_row, values);
		this.values = values;
		this.activity = activity;
		this.handlers = handlers;
		this.isUser = isUser;
		this.isFriend = isFriend;
		alreadyInLoadList = new ArrayList<String>();
		
		// Injection fills the strings, managers and commands used by the click handlers and by
		// loadPhoto.
		RoboGuice.injectMembers(this.activity, this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			rowView = inflater.inflate(R.layout.photos_row, null);

			holder = new ViewHolder();

			holder.btnAdd = rowView.findViewById(R.id.add_btn);
			holder.imgPhoto0 = (ImageView) rowView.findViewById(R.id.photo_0_img);
			holder.imgPhoto1 = (ImageView) rowView.findViewById(R.id.photo_1_img);
			holder.imgPhoto2 = (ImageView) rowView.findViewById(R.id.photo_2_img);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// Each row item is passed to loadNumberedPicture as a list of pictures, and slot n shows
		// element n.
		PictureListItem item = values.get(position);
		if (item != null) {

			// LOAD ROW VALUES and set view-visibility
			loadNumberedPicture(item, 0, holder.imgPhoto0);
			loadNumberedPicture(item, 1, holder.imgPhoto1);
			loadNumberedPicture(item, 2, holder.imgPhoto2);
			
			// Only the first row of the own profile gets the add button, which takes the place of
			// the third slot. Other rows keep the slot visibility that loadNumberedPicture just
			// set.
			boolean showAddBtn = (position == 0 && isUser);
			// show one of the views and hide the other one
			holder.btnAdd.setVisibility(showAddBtn ? View.VISIBLE : View.GONE);
			holder.imgPhoto2.setVisibility(showAddBtn ? View.GONE : holder.imgPhoto2.getVisibility());

			// only set up add-btn if is it used in this instance
			if(showAddBtn){
				setupAddBtn();
			}
		}
		
		return rowView;
	}
	
	private void setupAddBtn(){
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handlers.onComplete(new SimpleCompleteResult(ADD_PHOTO_CLICKED));
					}
				});
	}
	
	private void loadNumberedPicture(List<RawPicture> item, final int number, ImageView photoImg){
		// A slot is hidden but keeps its space when the row has fewer than number+1 pictures or
		// that entry is null; for example, a row of two hides slot 2.
		boolean numberNotInList = (!(item.size() > number) || item.get(number) == null);
		photoImg.setVisibility(numberNotInList ? View.INVISIBLE : View.VISIBLE);

		if (numberNotInList) {
			return;
		}
		
		final RawPicture photo = item.get(number);
		
		// Placeholder entries also stay invisible and get neither an image nor click handlers.
		if(photo != null && photo.getFilename() != null && photo.getFilename().equals(BLANK_ITEM)){
			photoImg.setVisibility(View.INVISIBLE);
			return;
		}

		// Thumbnail filenames are relative and are joined to ApiUrls.SERVER_WEB.
		String url = ApiUrls.SERVER_WEB + photo.getFilename();
		loadPhoto(url, photoImg);
		
		photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// own profile
				RawPicture hdPicture = null;
				// The tap looks up the full-size picture by the thumbnail's id in whichever
				// manager matches the profile being shown.
				if(isUser){
					hdPicture = userManager.getHdPictureById(photo.getPic_id());
				}
				// friends-profile
				else {
					hdPicture = contactManager.getHdPictureById(photo.getPic_id()); 
				}
				
				// The overview opens only when a full-size picture was found and the viewer may
				// see it: on the own profile, for a picture not marked friends-only, or when a
				// friend is viewing.
				if(hdPicture != null && (isUser || !photo.isFriendsonly() || isFriend)) {
					Intent intent = new Intent(activity, PhotoOverviewActivity.class);
					intent.putExtra(PhotoOverviewActivity.IMAGE_URL, ApiUrls.SERVER_WEB + hdPicture.getFilename());
					intent.putExtra(PhotoOverviewActivity.IMAGE_ID, hdPicture.getPic_id());
					intent.putExtra(PhotoOverviewActivity.IS_USER, isUser);
					intent.putExtra(PhotoOverviewActivity.IS_FRIEND, isFriend);
					// CLEAR_TOP clears activities above an existing PhotoOverviewActivity in the
					// task instead of stacking a second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivityForResult(intent, PHOTO_OVERVIEW_REQUEST);
				}
			}
		});
		
		photoImg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				RawPicture hdPicture = userManager.getHdPictureById(photo.getPic_id());
				// Options exist only on the own profile. Returning false elsewhere leaves the long
				// press unconsumed.
				if(hdPicture != null && isUser){
					List<String> optionsList = new ArrayList<String>();
					// Order matters here: the dialog maps index 0 to set-as-profile and index 1 to
					// delete, and DeletePopupAdapter colours index 1 red.
					optionsList.add(setProfile);
					optionsList.add(delete);
					
					DeletePopupAdapter adapter = new DeletePopupAdapter(activity, optionsList);
					final String imageId = hdPicture.getPic_id();

					// create alert
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
								onProfileClick(imageId);
							} else if(which == 1){
								onDeleteClick(imageId);
							}
						}
					});

					// The dialog also closes on a touch outside it.
					builder.show().setCanceledOnTouchOutside(true);
					return true;
				}
				return false;
			}
		});
	}
	
	private void onProfileClick(String id){
		SimplePhotoRequest request = new SimplePhotoRequest();
		request.setPic_id(id);
		// Both commands report to this adapter's onComplete with their own result code.
		setPhotoProfile.execute(activity, this, request);
	}
	
	private void onDeleteClick(String id){
		SimplePhotoRequest request = new SimplePhotoRequest();
		request.setPic_id(id);
		deletePhoto.execute(activity, this, request);
	}
	
	private void loadPhoto(String photoUrl, ImageView view){
		// load picture
		ImageLoadInput input = new ImageLoadInput();
		input.setUrl(photoUrl);
		// The input's getModifiedUrl serves as the key for both the cache lookup and the
		// in-progress list. The mask drawable is the placeholder shown until the image arrives.
		input.setKeyMod("PhotoMedium");
		input.setMaskId(R.drawable.profile_photo_background_white);
		
		Bitmap bitmap = contactManager.getBitmap(input.getModifiedUrl());
		
		if(bitmap != null){
			view.setImageBitmap(bitmap);
			
		} else {
			view.setImageResource(input.getMaskId());
			
			// kill already called operations
			for(String loadingKey: alreadyInLoadList){
				if(loadingKey != null && loadingKey.equals(input.getModifiedUrl())){
					return;
				}
			}
			
			alreadyInLoadList.add(input.getModifiedUrl());
			
			LoadPictureFromUrlCommand picCommand = new LoadPictureFromUrlCommand();
			// Each image gets its own command instance, which needs members injected before it
			// executes.
			RoboGuice.injectMembers(activity, picCommand);
			picCommand.execute(activity, this, input);
		}
	}
	
	@Override
	public void onComplete(SimpleCompleteResult result) {
		if(result != null && result.getResultCode() != null){
			String code = result.getResultCode();
			// Profile and delete results make the owner refresh its data; any other non-null code
			// only triggers the redraw below.
			if(code.equals("PhotoProfileComplete")){
				handlers.onComplete(new SimpleCompleteResult(REFRESH_VIEW));
			} else if(code.equals("DeletePhotoComplete")){
				handlers.onComplete(new SimpleCompleteResult(REFRESH_VIEW));
			}

			// Redrawing rebinds visible rows, so loadPhoto checks the cache again for images that
			// were still loading.
			notifyDataSetChanged();
		}
	}

	@Override
	public void onError(String text, Exception e) {
		e.printStackTrace();
	}

	private class ViewHolder {
		public ImageView imgPhoto0;
		public ImageView imgPhoto1;
		public ImageView imgPhoto2;
		public View btnAdd;
	}

	@Override
	public int getCount() {
		int retVal = 0;
		try {
			// The count follows the values field, so setValues changes the row count even though
			// the base class still holds the constructor's list.
			retVal = (values != null ? values.size() : super.getCount());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}
	
	@Override
	public PictureListItem getItem(int position) {
		return (values != null ? values.get(position) : super.getItem(position));
	}

	public void setValues(List<PictureListItem> values) {
		// Copies the given list so later changes to the caller's list do not alter the rows until
		// setValues is called again.
		this.values = new ArrayList<PictureListItem>(values);
		notifyDataSetChanged();
	}

	public boolean isUser() {
		return isUser;
	}

	public void setUser(boolean isUser) {
		this.isUser = isUser;
	}
	
}
