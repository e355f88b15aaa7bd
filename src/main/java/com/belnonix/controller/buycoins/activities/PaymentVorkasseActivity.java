/*
 * Shows bank-transfer payment details for one package. On creation it asks the server, through the
 * create-payment command, to open a "vorkasse" payment for the package number from the intent. The
 * returned text and the package price are put into the account-details template, and the result is
 * shown in the label. Errors are only logged, so the label keeps its layout text.
 */
package com.belnonix.controller.buycoins.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.controller.PushableActivity;
import com.belnonix.controller.buycoins.commands.CreatePaymentCommand;
import com.belnonix.model.api.communication.PaymentCreateRequest;
import com.belnonix.model.local.PaymentValue;
import com.google.inject.Inject;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;
import pl.welrovia.vautils.model.results.SimpleCompleteResult;
import pl.welrovia.vautils.model.results.StringResult;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class PaymentVorkasseActivity extends PushableActivity implements OnSimpleCompleteListener, View.OnClickListener {

    //region Constants
    public static final String PAYMENT_VALUE = "PaymentValue";
    /**
     * Placeholder tokens inside the vorkasse_account_details string; the server reply and the
     * price replace them.
     */
    private static final String GENERATED_NUMBER = "GENERATED_NUMBER";
    private static final String GENERATED_PRICE = "GENERATED_PRICE";
    //endregion Constants

    //region Views
    @InjectView(R.id.left_menu_btn)
    protected View btnBack;
    @InjectView(R.id.payment_details_lbl)
    protected TextView lblPaymentDetails;
    //endregion Views

    //region Texts
    @InjectResource(R.string.vorkasse_account_details)
    protected String paymentDetails;
    //endregion Texts

    //region Commands
    @Inject
    protected CreatePaymentCommand createPayment;
    //endregion Commands

    //region Tools
    private int paymentValue;
    //endregion Tools

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_vorkasse);
        setup();
    }

    private void setup(){
        btnBack.setOnClickListener(this);

        Intent fromIntent = getIntent();
        paymentValue = (fromIntent != null) ? fromIntent.getIntExtra(PAYMENT_VALUE, 0) : 0;
        // Unlike PaymentActivity, 0 is allowed here. Values outside paymentMoneyAmount fall back
        // to 0, so the later price lookup stays in range.
        paymentValue = (paymentValue >= 0 && paymentValue < PaymentValue.paymentMoneyAmount.length) ? paymentValue : 0;

        PaymentCreateRequest request = new PaymentCreateRequest();
        request.setProvider("vorkasse");
        // The server receives the package number as a string, e.g. package 3 becomes "3".
        request.setPackage_id(Integer.toString(paymentValue));

        createPayment.execute(this, this, request);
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
    public void onError(String errorType, Exception e) {
        Log.e("PaymentVorkasseActivity", e.toString());
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        if (result == null || result.getResultCode() == null)
            return;

        switch(result.getResultCode()){
            case "PaymentCreateComplete":
                // Other result types with this code are ignored, and the details stay unfilled.
                if(result instanceof StringResult)
                    onPaymentCreateComplete((StringResult)result);
                break;
        }
    }

    private void onPaymentCreateComplete(StringResult result){
        // Replaces each GENERATED_NUMBER with the server text, then each GENERATED_PRICE with the
        // price as Double.toString renders it. For example, 9.99 stays "9.99" and 10 becomes
        // "10.0".
        paymentDetails = paymentDetails.replace(GENERATED_NUMBER, result.getTextResult());
        // The field itself is overwritten, so a second completion finds no placeholders left and
        // only adds another leading space.
        paymentDetails = " " + paymentDetails.replace(GENERATED_PRICE, Double.toString(PaymentValue.paymentMoneyAmount[paymentValue]));

        lblPaymentDetails.setText(paymentDetails);

    }
}
