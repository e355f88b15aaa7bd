/*
 * Shows a hosted payment page in a WebView and watches page loads to react when the browser
 * reaches one of two preset addresses. onCreate reads the package value from the launching intent,
 * shows a progress dialog and starts the load; reaching the success address runs GetCoinsCommand.
 * Both commands report to this activity as their listener: any completion starts payment
 * verification, and any error sets result code 2002 and finishes.
 */
package com.belnonix.utils;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belnonix.R;
import com.belnonix.controller.buycoins.commands.GetCoinsCommand;
import com.belnonix.controller.buycoins.commands.VerifyPaymentCommand;
import com.belnonix.model.api.communication.PaymentCreateRequest;
import com.belnonix.model.api.communication.PaymentVerifyRequest;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.activity.RoboActivity;

public class PaypalWebActivity extends RoboActivity  implements OnSimpleCompleteListener {

    private WebView webView;
    ProgressBar progress_bar;
    String payUrlStr;
    String failUrl;
    String successUrl;
    ProgressDialog dialog;
    int paymentValue = 0;
    @Inject
    protected GetCoinsCommand getCoins;

    @Inject
    protected VerifyPaymentCommand verifyPayment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        // A missing extra defaults to 0.
        paymentValue = getIntent().getIntExtra("PaymentValue",0);
        PaymentCreateRequest request = new PaymentCreateRequest();
        request.setProvider("paypal");
        request.setPackage_id(Integer.toString(paymentValue));

        successUrl = "https://www.yahoo.com/";
        failUrl =  "https://www.google.com/";
        // The progress dialog stays up until the first page starts loading, where onPageStarted
        // dismisses it.
        dialog = ProgressDialog.show(this, "", "Please wait..", false);
        loadWebViewPaypal();
    }

    private void loadWebViewPaypal()
    {
        payUrlStr = "https://www.sandbox.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID";
        webView = (WebView)findViewById(R.id.webView);
        progress_bar = (ProgressBar)findViewById(R.id.progress_bar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation hides the page behind the progress bar until onPageFinished
                // shows it again, so intermediate redirects are not displayed.
                webView.setVisibility(View.GONE);
                progress_bar.setVisibility(View.VISIBLE);
                // URLs are compared with equals, so only an exact match, including scheme and
                // trailing slash, triggers a branch; any added query string prevents a match.
                if(url.equals(successUrl))
                {
                    Log.e("Getting Success Request", "Test");
                    getCoins.execute(PaypalWebActivity.this, PaypalWebActivity.this);
                }
                else if(url.equals(failUrl))
                {
                    Log.e("Getting Success Request", "Test");
                }
                // The isShowing check makes later page starts harmless after the first dismissal.
                if(dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                progress_bar.setVisibility(View.GONE);
            }


        });
        webView.loadUrl(payUrlStr);
    }

    private void onActivityResultOk() {
        PaymentVerifyRequest request = new PaymentVerifyRequest();
        request.setProvider("paypal");

        // This activity is passed as the listener, so the verification's own completion or error
        // also lands in onComplete or onError below.
        verifyPayment.execute(this, this, request);
    }

    private void onCoinsGet() {
        // The launching activity receives result code 2002 through onActivityResult.
        setResult(2002);
        finish();
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        onActivityResultOk();
    }

    @Override
    public void onError(String description, Exception exception) {
        onCoinsGet();
    }
}
