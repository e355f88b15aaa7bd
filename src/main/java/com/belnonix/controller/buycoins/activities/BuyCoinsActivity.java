/*
 * Shows the user's coin balance and seven package buttons, and opens PaymentActivity for a result
 * with package number 1 to 7. setup wires the buttons and checks the test package. If the user
 * manager still allows it, it asks the server whether the package can be bought; otherwise it
 * hides the test button. Command results come back through onComplete, which routes them by result
 * code either to a label refresh or to the trial decision. When the payment screen returns
 * PAYMENT_RESPONSE, this screen closes itself.
 */
package com.belnonix.controller.buycoins.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.SwipableMenuActivity;
import com.belnonix.controller.buycoins.commands.GetCanBuyTrialCommand;
import com.belnonix.controller.buycoins.commands.GetCoinsCommand;
import com.belnonix.core.managers.UserManager;
import com.google.inject.Inject;

import pl.welrovia.vautils.dialog.DialogUtil;
import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class BuyCoinsActivity extends SwipableMenuActivity implements OnSimpleCompleteListener, View.OnClickListener {


	//region Constants
	public static final int PAYMENT_REQUEST = 1001;
	//endregion Constants

	//region Resource
	@InjectResource(R.string.test_package_limit)
	protected String testPackageLimit;
	@InjectResource(R.string.ok)
	protected String ok;
	//endregion Resource
	//region Views

	@InjectView(R.id.funcoins_lbl)
	protected TextView lblFuncoins;

	@InjectView(R.id.test_btn)
	protected View btnTest;
	@InjectView(R.id.bronze_btn)
	protected View btnBronze;
	@InjectView(R.id.silver_btn)
	protected View btnSilver;
	@InjectView(R.id.gold_btn)
	protected View btnGold;
	@InjectView(R.id.platinium_btn)
	protected View btnPlatinium;
	@InjectView(R.id.rubin_btn)
	protected View btnRubin;
	@InjectView(R.id.diamond_btn)
	protected View btnDiamond;

	//endregion Views

	//region Commands
	@Inject
	protected GetCoinsCommand getCoins;
	@Inject
	protected GetCanBuyTrialCommand getCanBuyTrial;
	//endregion Commands


	//region Tools
	@Inject
	protected DialogUtil dialogUtil;
	@Inject
	protected UserManager userManager;
	//endregion Tools

	//region Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_coins);
		setup();
	}

	@Override
	protected void setup(){
		super.setup();
		btnTest.setOnClickListener(this);
		btnBronze.setOnClickListener(this);
		btnSilver.setOnClickListener(this);
		btnGold.setOnClickListener(this);
		btnPlatinium.setOnClickListener(this);
		btnRubin.setOnClickListener(this);
		btnDiamond.setOnClickListener(this);

		// The local flag is checked first, so the server round trip happens only when the test
		// package might still be offered.
		if(userManager.isTestPackageAvailable()) {
			getCanBuyTrial.execute(this, this);
		} else {
			onCantBuyTestPackage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The label is first set from the cached credits. It is set again when the coins command
		// reports "CoinsLoadComplete", so a balance changed elsewhere shows up after returning
		// here.
		getCoins.execute(this, this);
		setupLabels();
	}

	/**
	 * Concatenating with "" turns the credits value into text, e.g. 250 becomes "250".
	 */
	private void setupLabels(){
		lblFuncoins.setText(userManager.getCredits() + "");
	}

	@Override
	public void onClick(View view) {
		// The package number follows button order, from test = 1 to diamond = 7. PaymentActivity
		// resets values outside its graphics table to 0.
		switch(view.getId()){
			case R.id.test_btn:
				showPaymentOptions(1);
				break;
			case R.id.bronze_btn:
				showPaymentOptions(2);
				break;
			case R.id.silver_btn:
				showPaymentOptions(3);
				break;
			case R.id.gold_btn:
				showPaymentOptions(4);
				break;
			case R.id.platinium_btn:
				showPaymentOptions(5);
				break;
			case R.id.rubin_btn:
				showPaymentOptions(6);
				break;
			case R.id.diamond_btn:
				showPaymentOptions(7);
				break;

		}
	}

	private void showPaymentOptions(int paymentValue){
		Intent toPayment = new Intent(this, PaymentActivity.class);
		toPayment.putExtra(PaymentActivity.PAYMENT_VALUE, paymentValue);
		startActivityForResult(toPayment, PAYMENT_REQUEST);
	}

	@Override
	public void onError(String errorType, Exception e) {

	}

	@Override
	public void onComplete(SimpleCompleteResult result) {
		// super runs before the null and code checks, so the base activity receives every result,
		// including null ones.
		super.onComplete(result);
		// Results without a code are ignored, and codes not listed below fall through the switch
		// with no effect.
		if(result == null || result.getResultCode() == null)
			return;

		switch( result.getResultCode() ){
			case "CanBuyLoadComplete":
				onCanBuyTrialComplete();
				break;
			case "CoinsLoadComplete":
			case "FuncoinsHasChanged":
				onFuncoinsUpdate();
				break;
		}
	}

	@Override
	protected void onFuncoinsUpdate() {
		super.onFuncoinsUpdate();
		setupLabels();
	}

	/**
	 * Runs after the server check. A yes opens the payment screen for the test package at once
	 * instead of only leaving the button visible.
	 */
	private void onCanBuyTrialComplete(){
		if(userManager.isTestPackageAvailable()) {
			showPaymentOptions(1);
		} else {
			onCantBuyTestPackage();
		}
	}

	private void onCantBuyTestPackage(){
		btnTest.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PAYMENT_REQUEST:
				// Only PAYMENT_RESPONSE closes this screen. Any other result for this request
				// falls through to the default branch and reaches super.
				if(resultCode == PaymentActivity.PAYMENT_RESPONSE){
					finish();
					return;
				}
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}

	}


	//endregion Methods
}
