/*
 * Shows a titled web page whose address and title arrive as intent extras, with a back button in
 * the title bar. A cancelable progress dialog covers loading: it is shown before the first load
 * and again for each followed link, and dismissed when a page finishes. Without a non-empty URL
 * the page stays blank and no dialog is created.
 */
package com.belnonix.controller.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.PushableActivity;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class DetailInfoActivity extends PushableActivity implements OnSimpleCompleteListener, View.OnClickListener {

    @InjectView(R.id.title_lbl)
    protected TextView lblTitle;

    @InjectView(R.id.left_menu_btn)
    protected View btnLeftMenu;

    @InjectView(R.id.web_view)
    protected WebView webView;

    /**
     * Extra keys that a starting activity must use when putting the URL and title into the intent.
     */
    public static final String DETAIL_URL = "InfoUrl";
    public static final String DETAIL_TITLE = "ViewTitle";

    @InjectResource(R.string.loading)
    protected String loading;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_info);
        setup();
    }

    private void setup() {
        // setup title bar
        btnLeftMenu.setOnClickListener(this);

        Intent intent = getIntent();

        String title = intent.getStringExtra(DETAIL_TITLE);
        // A missing title extra leaves the bar empty rather than passing null to setText.
        lblTitle.setText(title == null ? "" : title);

        String url = intent.getStringExtra(DETAIL_URL);
        if (url != null && !url.isEmpty()) {
            progressDialog = ProgressDialog.show(this, "", loading);
            // Cancelable, so the back key can dismiss the dialog if a page never finishes loading.
            progressDialog.setCancelable(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    progressDialog.show();
                    view.loadUrl(url);
                    // Returning true tells the WebView the link was handled here, after it was
                    // loaded in this same view with the dialog showing again.
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // the default implementation cancels the load
                    super.onReceivedSslError(view, handler, error);
                    error.getCertificate();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Each finished page hides the dialog that the initial load or a followed link
                    // showed.
                    progressDialog.dismiss();
                }
            });
            webView.loadUrl(url);
        }
    }

    @Override
    public void onError(String resultCode, Exception e) {

    }

    @Override
    public void onComplete(SimpleCompleteResult result) {

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.left_menu_btn:
                // The left title-bar button acts as the system back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
