/*
 * Builds Google Pay requests for a card payment processed through Stripe, then turns the returned
 * payment data into Stripe confirmation parameters. The constructor creates a
 * production-environment PaymentsClient tied to the given activity. getPaymentDataRequest
 * assembles the price, the Stripe gateway tokenization and the allowed card networks for the sheet
 * that client shows. getConfirmPaymentIntentParams later pairs the returned token with a client
 * secret and an invoice-specific redirect address.
 */
package com.belnonix.utils;

import android.app.Activity;

import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.model.PaymentIntentParams;
import com.stripe.android.model.PaymentMethodCreateParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class GooglePayUtil {
    private PaymentsClient paymentsClient;
    private Wallet.WalletOptions walletOptions;

    /**
     * Every transaction built here uses this currency.
     */
    public static final String CURRENCY_CODE ="EUR";
    public static final String PARAM_KEY_GATEWAY="gateway";
    public static final String PARAM_VALUE_GATEWAY = "stripe";
    public static final String PARAM_KEY_STRIPE_PUBLISHABLE="stripe:publishableKey";
    public static final String PARAM_KEY_STRIPE_VERSION="stripe:version";
    public static final String PARAM_VALUE_STRIPE_VERSION = "2019-05-16";

    public static final String URL_PARAM_INVOICE = "invoice";
    public static final String GOOGLE_PAY_VERIFICATION_REDIRECT_URL = "belnonix://payments/verify/googlepay";


    /**
     * Order matters: buildPaymentsClient reads walletOptions, so building the client first would
     * pass null options.
     */
    public GooglePayUtil(Activity activity){
        buildWalletOptions();
        buildPaymentsClient(activity);

    }

    private void buildWalletOptions(){
        Wallet.WalletOptions.Builder walletOptionsBuilder = new Wallet.WalletOptions.Builder();
        walletOptionsBuilder.setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION);
        walletOptions= walletOptionsBuilder.build();
    }

    private void buildPaymentsClient(Activity activity){
        this.paymentsClient = Wallet.getPaymentsClient(activity,walletOptions);
    }

    public PaymentsClient getPaymentsClient() {
        return paymentsClient;
    }

    /**
     * The int is shown as the total price without any scaling, so the caller decides its units;
     * the price status is marked final, meaning the amount will not change.
     */
    public PaymentDataRequest getPaymentDataRequest(int paymentValue){
        return PaymentDataRequest.newBuilder()
                .setTransactionInfo(getTransactionInfo(paymentValue))
                .setPaymentMethodTokenizationParameters(getTokenizationParameters())
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                .setCardRequirements(getCardRequirements())
                .build();
    }

    private String getTotalPriceString(int paymentValue){
        // A default DecimalFormat applies the default locale's grouping, so 1234 becomes "1,234"
        // under a US English locale; an int never gets a fractional part.
        DecimalFormat decimalFormat = new DecimalFormat();
        return decimalFormat.format(paymentValue);
    }

    private TransactionInfo getTransactionInfo(int paymentValue){
        return TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                .setTotalPrice(getTotalPriceString(paymentValue))
                .setCurrencyCode(CURRENCY_CODE)
                .build();
    }


    /**
     * The publishable key is read from Stripe's PaymentConfiguration each time this is called, so
     * that configuration must be set before a request is built.
     */
    private PaymentMethodTokenizationParameters getTokenizationParameters(){
        return PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                .addParameter(PARAM_KEY_GATEWAY,PARAM_VALUE_GATEWAY)
                .addParameter(PARAM_KEY_STRIPE_PUBLISHABLE, PaymentConfiguration.getInstance().getPublishableKey())
                .addParameter(PARAM_KEY_STRIPE_VERSION, PARAM_VALUE_STRIPE_VERSION)
                .build();
    }

    private CardRequirements getCardRequirements(){
        return CardRequirements.newBuilder()
                .addAllowedCardNetworks(getAllowedCardnetworks())
                .build();
    }

    /**
     * Returns a fresh mutable list of the four accepted card network constants on each call.
     */
    private ArrayList<Integer> getAllowedCardnetworks(){
        return new ArrayList<Integer>(Arrays.asList(WalletConstants.CARD_NETWORK_AMEX,WalletConstants.CARD_NETWORK_DISCOVER,WalletConstants.CARD_NETWORK_VISA,WalletConstants.CARD_NETWORK_MASTERCARD));
    }

 /**
  * paymentData is passed to PaymentMethodCreateParams.Card.create as a card token, with no billing
  * details, and the redirect address carries the invoice id as a query parameter.
  */
 public  PaymentIntentParams getConfirmPaymentIntentParams(String paymentData, String clientSecret, String invoice_id){
        return PaymentIntentParams.createConfirmPaymentIntentWithPaymentMethodCreateParams(getPaymentMethodCreateParams(paymentData),clientSecret,getParametrizedRedirectUrl(invoice_id));
    }

    private PaymentMethodCreateParams getPaymentMethodCreateParams(String paymentData){
        return PaymentMethodCreateParams.create(PaymentMethodCreateParams.Card.create(paymentData), null);
    }

    /**
     * Appends "?invoice=" and the id without URL encoding, so id 42 yields the base redirect
     * followed by ?invoice=42; a null id makes concat throw NullPointerException.
     */
    private String getParametrizedRedirectUrl(String invoice_id){
        String redirectUrl = GooglePayUtil.GOOGLE_PAY_VERIFICATION_REDIRECT_URL;
        redirectUrl = redirectUrl.concat("?");
        redirectUrl = redirectUrl.concat(GooglePayUtil.URL_PARAM_INVOICE);
        redirectUrl = redirectUrl.concat("=");
        redirectUrl = redirectUrl.concat(invoice_id);
        return redirectUrl;
    }
}
