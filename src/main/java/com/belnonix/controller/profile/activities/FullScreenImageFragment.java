/*
 * Shows one picture full screen as a page of a pager. newInstance stores the server-prefixed URL,
 * the owning activity, a mask bitmap and a listener, and onCreateView reads them: it inflates the
 * page, shows the spinner and starts an HD load through LoadPictureFromUrlCommand with this
 * fragment as the callback. onComplete routes the command's result codes. One code only hides the
 * spinner; the other also fetches the HD bitmap from ContactManager and puts it, or the logo, into
 * the TouchImageView. onDestroy recycles whatever bitmap the view then holds.
 */
package com.belnonix.controller.profile.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnonix.R;
import com.belnonix.controller.commands.LoadPictureFromUrlCommand;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.local.ImageLoadInput;
import com.belnonix.view.TouchImageView;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class FullScreenImageFragment extends RoboFragment implements OnSimpleCompleteListener {

    @Inject
    protected LoadPictureFromUrlCommand loadPictureFromUrl;

    @Inject
    protected ContactManager contactManager;

    /**
     * Listener handed on to the TouchImageView in onCreateView; this fragment never calls it
     * itself.
     */
    private OnSimpleCompleteListener handlers;
    private TouchImageView imgDisplay;

    @InjectView(R.id.progress_bar)
    protected View progressBar;
    private Bitmap mask;
    private String urlToLoad;
    private PhotoOverviewActivity parent;
    /**
     * Kept after loadView so onPictureLoaded can ask it for the modified URL under which the
     * loaded bitmap is looked up.
     */
    private ImageLoadInput input;

    public static FullScreenImageFragment newInstance(PhotoOverviewActivity parent, OnSimpleCompleteListener handlers, String url, Bitmap mask) {
        FullScreenImageFragment fragment = new FullScreenImageFragment();
        fragment.setHandlers(handlers);

        // The relative picture path is joined onto the web server base here; loadView and
        // onPictureLoaded both read the joined value.
        fragment.urlToLoad = ApiUrls.SERVER_WEB + url;
        fragment.parent = parent;
        fragment.mask = mask;

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // attachToRoot is false because the pager attaches the returned view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fullscreen_photo_item, root, false);

        if (view != null) {
            imgDisplay = (TouchImageView) view.findViewById(R.id.imgDisplay);
        }

        // The injected progress view may still be null at this point, so every use of it is
        // guarded.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The listener is set before the load starts, so the view has it from its first callback
        // on.
        imgDisplay.setHandlers(handlers);
        loadView(imgDisplay);

        return view;
    }


    /**
     * Builds the load request with the "PhotoFull" key modifier, the cropped mask resource and the
     * mask bitmap, then runs the command with the activity as context, this fragment as callback
     * and the view as target. If injection left the command null, a fresh one is made. With no
     * URL, nothing loads and the spinner stays visible.
     */
    private void loadView(ImageView view) {
        if (urlToLoad != null && urlToLoad.length() != 0) {
            input = new ImageLoadInput();
            input.setUrl(urlToLoad);
            input.setKeyMod("PhotoFull");
            input.setMaskId(R.drawable.profile_photo_full_cropped);
            input.setMask(mask);

            Log.d("","URL TO LOAD: "+urlToLoad);

            if (loadPictureFromUrl == null) {
                loadPictureFromUrl = new LoadPictureFromUrlCommand();
            }

            // An HD bitmap is requested and kept out of the memory cache; both flags are set
            // before each execute.
            loadPictureFromUrl.setLoadHdBitmap(true);
            loadPictureFromUrl.setCacheInMemory(false);
            loadPictureFromUrl.execute(parent, this, view, input);
        }
    }


    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result != null && result.getResultCode() != null) {
            switch (result.getResultCode()) {

                // This code only hides the spinner and leaves the view's content as the command
                // set it.
                case "PictureLoadWithUILComplete":
                    hideProgressBar();
                    break;

                case "PictureLoadComplete":
                    onPictureLoaded();
                    break;

            }
        }
    }


    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }


    private void onPictureLoaded() {
        hideProgressBar();
        // The lookup key is the request's modified URL, not urlToLoad, so the same input object
        // that the load used must be read here.
        Bitmap btmp = contactManager.getHdBitmap(input.getModifiedUrl());

        if (btmp != null && urlToLoad != null) {
            imgDisplay.setImageBitmap(btmp);

        } else {
            // The logo is shown in place of a missing bitmap, so the page is never left blank. It is
            // a bitmap of its own, not the shared resource one, as recycleView recycles it.
            imgDisplay.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
            Log.e("","BITMAP IS NULL: "+urlToLoad);
        }
    }


    public void setHandlers(OnSimpleCompleteListener handlers) {
        this.handlers = handlers;
    }


    /**
     * Takes the bitmap out of the view before recycling it, so the view is never left drawing a
     * recycled bitmap. It returns early when there is no view, no drawable or no bitmap, and it
     * skips bitmaps already recycled, so calling it twice is harmless. The cast assumes the view's
     * drawable is a BitmapDrawable.
     */
    public void recycleView() {
        BitmapDrawable drawable = imgDisplay != null ? (BitmapDrawable) imgDisplay.getDrawable() : null;
        Bitmap btm = (drawable != null) ? drawable.getBitmap() : null;
        if (btm == null) return;

        if (!btm.isRecycled()) {
            imgDisplay.setImageDrawable(null);
            btm.recycle();
            System.gc();
        }
    }

    @Override
    public void onError(String resultCode, Exception exception) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Log.e("","onError: "+exception);
    }

    @Override
    public void onDestroy() {
        // Recycling runs before super.onDestroy, while imgDisplay still refers to the page's view.
        recycleView();
        super.onDestroy();
    }
}
