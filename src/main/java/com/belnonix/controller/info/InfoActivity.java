/*
 * Builds the info menu screen, where each button opens a web page with a matching title or, for
 * contact, hands off to email. onCreate sets the layout and then runs setup, which calls the
 * parent setup and registers this activity as click listener on all seven buttons. A click on a
 * page button passes a URL from WebsiteUrls and one of the injected title strings to
 * redirectToWebView, which starts DetailInfoActivity with both as extras.
 */
package com.belnonix.controller.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnonix.R;
import com.belnonix.controller.SwipableMenuActivity;
import com.belnonix.core.managers.ContactManager;
import com.belnonix.model.WebsiteUrls;
import com.belnonix.utils.EmailUtil;
import com.google.inject.Inject;

import pl.welrovia.vautils.model.results.SimpleCompleteResult;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class InfoActivity extends SwipableMenuActivity implements View.OnClickListener {

    @Inject
    protected EmailUtil emailUtil;

    @Inject
    protected ContactManager contactManager;

    @InjectView(R.id.faq_btn)
    protected View btnFaq;

    @InjectView(R.id.about_btn)
    protected View btnAbout;

    @InjectView(R.id.agb_btn)
    protected View btnAgb;

    @InjectView(R.id.data_protection_btn)
    protected View btnDataProtection;

    @InjectView(R.id.disclaimer_btn)
    protected View btnDisclaimer;

    @InjectView(R.id.imprint_btn)
    protected View btnImprint;

    @InjectView(R.id.contact_btn)
    protected View btnContact;

    /**
     * These strings become the title shown above each opened page, one per page button.
     */
    @InjectResource(R.string.fag)
    protected String faq;

    @InjectResource(R.string.about)
    protected String about;

    @InjectResource(R.string.agb)
    protected String agb;

    @InjectResource(R.string.data_protection)
    protected String dataProtection;

    @InjectResource(R.string.imprint)
    protected String imprint;

    @InjectResource(R.string.disclaimer)
    protected String disclaimer;

    @InjectResource(R.string.contact)
    protected String contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Called after setContentView because the buttons it wires come from that layout.
        setup();
    }

    @Override
    protected void setup() {
        // The parent setup runs first, before this screen's own buttons are wired.
        super.setup();

        setupButtons();
    }

    private void setupButtons() {
        btnAbout.setOnClickListener(this);
        btnFaq.setOnClickListener(this);
        btnAgb.setOnClickListener(this);
        btnDataProtection.setOnClickListener(this);
        btnDisclaimer.setOnClickListener(this);
        btnImprint.setOnClickListener(this);
        btnContact.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_btn:
                redirectToWebView(WebsiteUrls.ABOUT_US, about);
                break;
            case R.id.agb_btn:
                redirectToWebView(WebsiteUrls.AGB, agb);
                break;
            case R.id.contact_btn:
                // Contact opens no web page; the email helper is given this activity instead.
                emailUtil.redirectToEmail(this);
                break;
            case R.id.data_protection_btn:
                redirectToWebView(WebsiteUrls.PRIVACY_POLICY, dataProtection);
                break;
            case R.id.disclaimer_btn:
                redirectToWebView(WebsiteUrls.DISCLAIMER, disclaimer);
                break;
            case R.id.faq_btn:
                redirectToWebView(WebsiteUrls.FAQ, faq);
                break;
            case R.id.imprint_btn:
                redirectToWebView(WebsiteUrls.IMPRINT, imprint);
                break;
            default:
                break;
        }
    }

    private void redirectToWebView(String url, String title) {
        Intent intent = new Intent(this, DetailInfoActivity.class);
        // The keys come from DetailInfoActivity's constants so both sides write and read the same
        // extras; a null title would show as an empty bar there.
        intent.putExtra(DetailInfoActivity.DETAIL_TITLE, title);
        intent.putExtra(DetailInfoActivity.DETAIL_URL, url);
        startActivity(intent);
    }

    @Override
    public void onError(String resultCode, Exception e) {

    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        super.onComplete(result);
        // Null results or codes are skipped before the switch, which would throw on a null string.
        if (result != null && result.getResultCode() != null) {
            switch (result.getResultCode()) {
                default:
                    break;
            }
        }
    }

}
