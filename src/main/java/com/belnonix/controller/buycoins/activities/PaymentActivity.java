/*
 * Presents one coin package and the payment methods for it; the package number in the intent picks
 * the panel, icon and price images. Web-based methods open PaymentWebViewActivity and bank
 * transfer opens PaymentVorkasseActivity. Google Pay and PayPal run through injected commands,
 * whose results return through onComplete and, for their own request codes, onActivityResult. A
 * data URI with an invoice parameter starts a payment verification while the screen is created. A
 * shared progress dialog is shown before long commands and dismissed on completion or error;
 * setting PAYMENT_RESPONSE as the result tells the caller to close.
 */
package com.belnonix.controller.buycoins.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belnonix.R;
import com.belnonix.controller.PushableActivity;
import com.belnonix.controller.buycoins.commands.GetCoinsCommand;
import com.belnonix.controller.buycoins.commands.SendGooglePayCommand;
import com.belnonix.controller.buycoins.commands.SendPayPalCommand;
import com.belnonix.controller.buycoins.commands.ValidateGooglePayCommand;
import com.belnonix.controller.buycoins.commands.VerifyPaymentCommand;
import com.belnonix.model.api.communication.PaymentVerifyRequest;
import com.belnonix.model.local.PaymentGraphics;
import com.belnonix.utils.GooglePayUtil;
import com.google.inject.Inject;
import com.paypal.android.sdk.payments.PayPalService;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.model.results.StringResult;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class PaymentActivity extends PushableActivity implements View.OnClickListener, OnSimpleCompleteListener {

    //region Constants
    public static final String PAYMENT_VALUE = "PaymentValue";
    /**
     * Result code the caller checks for; only onTransactionComplete sets it.
     */
    public static final int PAYMENT_RESPONSE = 2002;
    public static final int VORKASSE_REQUEST = 3003;
    public static final int WEB_VIEW_REQUEST = 4004;
    //endregion Constants

    //region Resources
    @InjectResource(R.array.payment_options)
    protected String[] paymentOptions;
    //endregion Resources

    //region Views
    @InjectView(R.id.icon_img)
    protected ImageView imgIcon;
    @InjectView(R.id.panel_img)
    protected ImageView imgPanel;
    @InjectView(R.id.price_img)
    protected ImageView imgPrice;
    @InjectView(R.id.googlepay_btn)
    protected View btnGooglePay;
    @InjectView(R.id.googlepay_separator)
    protected View separatorGooglePay;
    @InjectView(R.id.paypal_btn)
    protected View btnPaypal;
    @InjectView(R.id.vorkasse_btn)
    protected View btnVorkasse;
    @InjectView(R.id.clickandbuy_btn)
    protected View btnClickAndBuy;
    @InjectView(R.id.left_menu_btn)
    protected View btnLeftMenu;
    @InjectView(R.id.sofort_btn)
    protected View btnSofort;
    @InjectView(R.id.paysafe_btn)
    protected View btnPaySafe;
    @InjectView(R.id.paysafe_separator)
    protected View separatorPaySafe;
    //endregion Views

    //region Tools
    @Inject
    protected SendPayPalCommand sendPayPal;
    @Inject
    protected SendGooglePayCommand sendGooglePay;
    @Inject
    protected ValidateGooglePayCommand validateGooglePay;
    @Inject
    protected VerifyPaymentCommand verifyPayment;
    @Inject
    protected GetCoinsCommand getCoins;
    /**
     * Index into the PaymentGraphics arrays and the package id sent with each payment request;
     * setup sets it once.
     */
    private int paymentValue;
    private GooglePayUtil googlePayUtil;
    //endregion Tools

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        getIntentData();
        setup();
    }

    /**
     * An incoming URI such as ...?invoice=abc starts a verification with provider "stripe".
     * Without a URI or an invoice query parameter, nothing happens.
     */
    private void getIntentData(){
        Uri uri = getIntent().getData();
        if(uri != null){
            String invoice = uri.getQueryParameter("invoice");
            if(invoice != null) {
                verifyInvoice(invoice);
            }
        }
    }

    private void verifyInvoice(String invoice){
        showProgress();

        PaymentVerifyRequest request = new PaymentVerifyRequest();
        request.setInvoice_id(invoice);
        request.setProvider("stripe");

        verifyPayment.execute(this,this, request);
    }

    private void setup(){
        Intent fromIntent = getIntent();
        paymentValue = fromIntent.getIntExtra(PAYMENT_VALUE, 0);
        // Keeps values from 1 up to panels.length - 1, and 0, negatives and too-large values all
        // become 0. If panels held 8 entries, 7 would stay 7 and 9 would become 0, so the panels
        // read below stays in range.
        paymentValue = (paymentValue > 0 && paymentValue < PaymentGraphics.panels.length) ? paymentValue : 0;

        // One util instance is created per screen and handed to both the validate and the send
        // command.
        googlePayUtil = new GooglePayUtil(this);
        validateGooglePay.execute(this, googlePayUtil);

        imgPanel.setImageResource(PaymentGraphics.panels[paymentValue]);
        imgIcon.setImageResource(PaymentGraphics.icons[paymentValue]);
        imgPrice.setImageResource(PaymentGraphics.prices[paymentValue]);

		// Package numbers 6 and up hide the paysafe option, so package 5 shows it and package 6
		// does not.
		int safeVisibility = (paymentValue < 6) ? View.VISIBLE : View.GONE;
		separatorPaySafe.setVisibility(safeVisibility);
		btnPaySafe.setVisibility(safeVisibility);

        btnLeftMenu.setOnClickListener(this);
        btnVorkasse.setOnClickListener(this);
        btnPaypal.setOnClickListener(this);
        btnSofort.setOnClickListener(this);
        btnClickAndBuy.setOnClickListener(this);
		btnPaySafe.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.left_menu_btn:
                onBackPressed();
                break;
            case R.id.vorkasse_btn:
                onVorkasseClick();
                break;
            case R.id.paypal_btn:
                // paymentOptions supplies the title passed to the web screen: index 1 for PayPal,
                // 2 for Sofort, 3 for ClickAndBuy and 4 for paysafe. Index 0 is not read here.
                onWebClick(paymentOptions[1], "paypal");
                break;
            case R.id.sofort_btn:
                onWebClick(paymentOptions[2], "sofortueberweisung");
                break;
            case R.id.clickandbuy_btn:
                onWebClick(paymentOptions[3], "clickandbuy");
                break;
            // The Google Pay button gets this listener only in onGooglePayAvailable, so this case
            // is reached only after that method has run.
            case R.id.googlepay_btn:
                onGooglePayClick();
				break;
			case R.id.paysafe_btn:
				onWebClick(paymentOptions[4], "paysafe");
				break;
		}
    }

    private void onPayPalClick(){
        sendPayPal.execute(this, this, paymentValue);
    }
    private void onGooglePayClick(){
        showProgress();
        sendGooglePay.execute(this, this, googlePayUtil, paymentValue);
    }

    private void onVorkasseClick(){
        Intent toPayment = new Intent(this, PaymentVorkasseActivity.class);
        toPayment.putExtra(PaymentVorkasseActivity.PAYMENT_VALUE, paymentValue);
        // The result comes back under WEB_VIEW_REQUEST, which onActivityResult passes to super
        // like any other unlisted code.
        startActivityForResult(toPayment, WEB_VIEW_REQUEST);
    }


    //region Web
    private void onWebClick(String paymentOption, String paymentMethod){
        Intent toPayment = new Intent(this, PaymentWebViewActivity.class);
        toPayment.putExtra(PaymentWebViewActivity.PAYMENT_TITLE, paymentOption);
        toPayment.putExtra(PaymentWebViewActivity.PRODUCT_ID, paymentValue);
        toPayment.putExtra(PaymentWebViewActivity.PAYMENT_METHOD, paymentMethod);
        startActivityForResult(toPayment, WEB_VIEW_REQUEST);
    }
    //endregion Web


	//region OnComplete
	@Override
	public void onComplete(SimpleCompleteResult result) {
		if (result == null || result.getResultCode() == null)
			return;

		// Each case maps a command's result code to a UI step; codes not listed are ignored.
		switch(result.getResultCode()){
			case "GooglePayAvailable":
				// the Google Pay button is kept hidden
				break;
			case "PayPalSendComplete":
				onTransactionComplete();
				break;
			case "StripeRedirectRequired":
				// The cast expects this result code to arrive as a StringResult carrying the
				// redirect URL.
				onRedirectRequired(((StringResult)result).getTextResult());
				break;
			case "PaymentVerifyComplete":
				hideProgress();
				// After a verified invoice the balance is fetched again. The coins command's
				// completion code has no case here, so nothing more happens on this screen.
				getCoins.execute(this, this);
				break;
            case "GooglePaySendComplete":
                hideProgress();
                break;
		}
	}
	//endregion OnComplete

    private void onGooglePayAvailable(){
        separatorGooglePay.setVisibility(View.VISIBLE);
        btnGooglePay.setVisibility(View.VISIBLE);
        btnGooglePay.setOnClickListener(this);
    }

    private void onTransactionComplete(){
        hideProgress();
        // The result is set before finish so BuyCoinsActivity receives PAYMENT_RESPONSE and closes
        // as well.
        setResult(PAYMENT_RESPONSE);
        finish();
    }

    private void onRedirectRequired(String url){
        hideProgress();
        // Closes the progress dialog, then opens the URL in whichever app handles ACTION_VIEW,
        // usually the browser.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onError(String errorType, Exception e) {
		hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Stops the PayPal SDK service when this screen is torn down.
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for 967 go to the Google Pay command and results for 987 to the PayPal command.
        // Every other code, including WEB_VIEW_REQUEST, reaches super.
        switch(requestCode){
            case 967:
                sendGooglePay.onActivityResult(requestCode, resultCode, data);
                break;
            case 987:
                sendPayPal.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @InjectResource(R.string.loading)
    protected String loading;
    private ProgressDialog progDialog;
    /**
     * Each call replaces the reference, so hideProgress can dismiss only the newest dialog. Being
     * cancelable lets the user close it with back.
     */
    private void showProgress(){
        progDialog = ProgressDialog.show(this, "", loading);
        progDialog.setCancelable(true);
    }
    private void hideProgress(){
        // Guards against calls that arrive before any dialog was shown, such as an error from a
        // command started without showProgress.
        if(progDialog != null){
            progDialog.dismiss();
        }
    }
}
