/*
 * Pager adapter that turns a list of pictures into one full-screen fragment per page, built from
 * each picture's filename with the given activity and listener. The state-keeping base class
 * requests fragments through getItem as pages are needed. getPicture lets callers map a page
 * position back to its RawPicture.
 */
package com.belnonix.controller.profile.adapters;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belnonix.controller.profile.activities.FullScreenImageFragment;
import com.belnonix.controller.profile.activities.PhotoOverviewActivity;
import com.belnonix.model.api.raw.RawPicture;

import java.util.ArrayList;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;

public class FullScreenImageAdapter extends FragmentStatePagerAdapter {

	private PhotoOverviewActivity activity;
	private ArrayList<RawPicture> photoList;
	private OnSimpleCompleteListener handlers;
	
	public FullScreenImageAdapter(FragmentManager fragMan, PhotoOverviewActivity activity, OnSimpleCompleteListener handlers, ArrayList<RawPicture> photoList) {
		super(fragMan);
		
		this.activity = activity;
		this.photoList = photoList;
		this.handlers = handlers;
		
		createMask(activity);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the pager shows no pages.
		if(photoList == null){
			return 0;
		}
		return photoList.size();
	}

	/**
	 * Return the in-ViewPager-used Fragment for position
	 */
	@Override
	public Fragment getItem(int position) {
		// A null list or a position past the end yields null instead of an index error.
		if(photoList != null && photoList.size() > position){
			return FullScreenImageFragment.newInstance(activity, handlers, photoList.get(position).getFilename(), null);
		}
		
		return null;
	}
	
	public RawPicture getPicture(int position) {
		if(photoList != null && position < photoList.size()) {
			return photoList.get(position);
		}
		return null;
	}
	
	private void createMask(Activity activity) {}
	
	public void recycleMask() {}
}
