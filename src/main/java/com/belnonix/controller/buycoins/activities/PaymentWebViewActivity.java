/*
 * Hosts the web checkout for one package and payment method. setup reads the method key and
 * product id from the intent and loads the direct-post payment URL built from them. A later
 * "PaymentLoadComplete" result loads a server-supplied URL the same way. Every load goes through
 * loadUrl, which shows a progress dialog, configures the WebView and its client, and stores the
 * user's auth cookie before navigating. The client keeps navigation inside the WebView and
 * dismisses the dialog when a page finishes.
 */
package com.belnonix.controller.buycoins.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.PushableActivity;
import com.belnonix.controller.buycoins.commands.GetPaymentMethodUrlCommand;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.ApiUrls;
import com.belnonix.model.api.communication.StartPaymentRequest;
import com.belnonix.model.results.PaymentUrl;
import com.belnonix.model.results.PaymentUrlResult;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class PaymentWebViewActivity extends PushableActivity implements View.OnClickListener, OnSimpleCompleteListener {

    //region Constants
    public static final int PAYMENT_RESPONSE = 3003;
    public static final String PAYMENT_TITLE = "ViewTitle";
    public static final String PRODUCT_ID = "ProductId";
    public static final String PAYMENT_METHOD = "PaymentMethod";
    //endregion Constants

    //region Views
    @InjectView(R.id.title_lbl)
    protected TextView lblTitle;
    @InjectView(R.id.left_menu_btn)
    protected View btnLeftMenu;
    @InjectView(R.id.web_view)
    protected WebView webView;
    //endregion Views

    //region Tools
    @Inject
    protected GetPaymentMethodUrlCommand startPayment;
    /**
     * Package number from the intent, 0 when absent; sent as package_id.
     */
    private int productId;
	/**
	 * Payment method key; null becomes "", so the URL never contains the text "null".
	 */
	private String method;
	@Inject
	protected UserManager userManager;
    //endregion Tools

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);
        setup();
    }

    private void setup(){
        btnLeftMenu.setOnClickListener(this);

        Intent fromIntent = getIntent();
        productId = fromIntent.getIntExtra(PRODUCT_ID, 0);
        String title = fromIntent.getStringExtra(PAYMENT_TITLE);
        lblTitle.setText(title == null ? "" : title);

        method = fromIntent.getStringExtra(PAYMENT_METHOD);
        method = method == null ? "" : method;

        StartPaymentRequest request = new StartPaymentRequest();
        request.setPaymentProvider(method);
        request.setPackage_id(Integer.toString(productId));

        // For method "paypal" and product 3 this gives ".../?paymentProvider=paypal&package_id=3".
        // The session goes with the cookie that loadUrl stores, never in the URL.
        String uriStr = ApiUrls.PAYMENT_PAY_DIRECT_POST + "/?paymentProvider=" + method;
		uriStr += "&package_id=" + productId;
        loadUrl(uriStr);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.left_menu_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null || result.getResultCode() == null)
            return;

        switch(result.getResultCode()){
            case "PaymentLoadComplete":
                if(result instanceof PaymentUrlResult)
                    onPaymentComplete((PaymentUrlResult)result);
                break;
        }
    }

    /**
     * A result without a URL object is ignored and the current page stays.
     */
    private void onPaymentComplete(PaymentUrlResult result){
        PaymentUrl paymentUrl = result.getPaymentUrl();
        if(paymentUrl == null)
            return;

        loadUrl(paymentUrl.getUrl());
    }

    //region WebView
    @InjectResource(R.string.loading)
    protected String loading;
    private ProgressDialog progDialog;

    private void loadUrl(String url) {
        // Null or empty URLs return before any dialog or WebView change.
        if(url == null || url.isEmpty())
            return;

        // Dismisses a dialog left by an earlier load so only one is open at a time.
        if (progDialog != null)
            progDialog.dismiss();
        progDialog = ProgressDialog.show(this, "", loading);
        progDialog.setCancelable(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pages can call window.HTMLOUT.processHTML(...) from JavaScript, which works because
        // JavaScript is enabled above.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps each link inside this WebView.
                // It also reopens the shared dialog, which onPageFinished closes again.
                progDialog.show();
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error){
                // the default handling cancels the load on certificate errors
                super.onReceivedSslError(webView, handler, error);
                error.getCertificate();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progDialog.dismiss();
            }
        });

		// The same auth cookie is stored for the loaded URL, the REST server and the direct-post
		// endpoint before the load starts, so the first request already carries the session.
		setCookie(url);
		setCookie(ApiUrls.getRestServer());
		setCookie(ApiUrls.PAYMENT_PAY_DIRECT_POST);
		webView.loadUrl(url);
    }

	/**
	 * CookieManager.getInstance returns a process-wide singleton, so cookies set here also apply
	 * to other WebViews in the app.
	 */
	private void setCookie(String url){
		CookieManager cookieManager = CookieManager.getInstance();
		if(cookieManager == null)
			return;
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, userManager.getAuthenticationCookie());
	}

    private class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // logs the page's html line by line
            String[] data = html.split("\n");
            // split never returns null, and an empty page gives one empty line.
            if (data != null) {
                for (String hData : data) {
                    Log.i("Html", hData);
                }
            }

        }
    }
    //endregion WebView

    @Override
    public void onError(String errorType, Exception e) {
        Log.e("PaymentWebViewActivity", e.toString());
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still open on exit, e.g. when the user leaves during a load.
        if (progDialog != null)
            progDialog.dismiss();
        super.onDestroy();
    }
}
