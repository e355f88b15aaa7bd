/*
 * Loads the current user's pictures in two sizes, one after the other. An hd request goes first,
 * then a medium request once the hd one completes. Both are handed to the injected photo loader
 * with this object as its listener. onComplete routes each photo result by its type: hd pictures
 * are stored in the user manager before the medium load starts, and medium pictures are stored
 * before completion is reported to the caller. The context and caller handlers stay in fields
 * between these asynchronous steps, so execute must run before any callback arrives.
 */
package com.belnonix.controller.setup.commands.data;

import android.content.Context;

import com.belnonix.R;
import com.belnonix.controller.LoadCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.communication.PictureRequest;
import com.belnonix.model.results.PictureListResult;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;

public class LoadPhotosWithAllSizesCommand extends LoadCommand implements OnSimpleCompleteListener {

	public static final String LOAD_PHOTOS_WITH_ALL_SIZES_ERROR = "LoadPhotosWithAllSizesError";
	public static final String LOAD_PHOTOS_WITH_ALL_SIZES_COMPLETE = "LoadPhotosWithAllSizesComplete";
	private static final String PHOTOS_HD = "hd";
	private static final String PHOTOS_MEDIUM = "medium";

	@Inject
	protected UserManager userManager;
	@Inject
	protected LoadPhotosCommand loadPhotos;
	
	@InjectResource(R.string.loading_error)
	protected String errorText;
	
	private Context context;
	private OnSimpleCompleteListener handlers;
	
	public void execute(Context context, OnSimpleCompleteListener handlers) {
		this.context = context;
		this.handlers = handlers;
		startLoadPhotos(PHOTOS_HD);
	}

	/**
	 * Builds a picture request for the logged-in user's id. userManager must already hold a user,
	 * because getUser() is dereferenced here.
	 */
	private void startLoadPhotos(String size) {
		PictureRequest request = new PictureRequest();
		request.setContact_id(userManager.getUser().getId());
		request.setSize(size);
		loadPhotos.execute(context, this, request);
	}

	@Override
	public void onComplete(SimpleCompleteResult result) {
		// A null result or a missing result code counts as a failure and goes through onError.
		// That notifies the caller and shows the loading error text.
		if (result != null && result.getResultCode() != null) {
			if (result.getResultCode().equals("PhotoLoadComplete")
					&& result instanceof PictureListResult) {
				onPhotosLoaded((PictureListResult) result);
			}
		} else {
			onError(LOAD_PHOTOS_WITH_ALL_SIZES_ERROR, new Exception());
		}
	}

	private void onPhotosLoaded(PictureListResult result) {
		// A result whose type is null or anything other than hd is treated as the medium batch,
		// which ends the chain. For example, type "medium" stores the pictures and calls
		// handlers.onComplete.
		if (result.getType() != null && result.getType().equals(PHOTOS_HD)) {
			onHDPhotos(result);
		} else {
			onMediumPhotos(result);
		}
	}

	private void onHDPhotos(PictureListResult result) {
		userManager.setHdPictures(result.getPictures());
		startLoadPhotos(PHOTOS_MEDIUM);
	}

	private void onMediumPhotos(PictureListResult result) {
		userManager.setMediumPictures(result.getPictures());
		handlers.onComplete(new SimpleCompleteResult(LOAD_PHOTOS_WITH_ALL_SIZES_COMPLETE));
	}
	
	@Override
	public void onError(String errorCode, Exception e) {
		handlers.onError(errorCode, e);
		showErrorMsg(errorText, e, context);
	}
}
