/*
 * Logs a member in, opens the info screen and checks that each of its six page buttons starts a
 * detail screen showing the matching title and web page, and that the contact button starts a mail
 * intent.
 */
package com.belnonix.controller.info;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.ServerTestCase;
import com.belnonix.model.ApiUrls;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InfoJobsTest extends ServerTestCase {

    @Test
    public void eachButtonOpensItsPageAndContactWritesAMail() {
        loginThroughScreen(registerMember("Female", "Male"));
        InfoActivity info = start(InfoActivity.class, new Intent());
        // The three arrays are parallel: button i must give title i and page i, so adding a page
        // means adding one entry to each array at the same index.
        int[] buttons = {R.id.about_btn, R.id.agb_btn, R.id.data_protection_btn, R.id.disclaimer_btn,
                R.id.faq_btn, R.id.imprint_btn};
        int[] titles = {R.string.about, R.string.agb, R.string.data_protection, R.string.disclaimer,
                R.string.fag, R.string.imprint};
        String[] pages = {"aboutus", "agbs", "datenschutz", "widerruf", "faq", "impressum"};

        for (int i = 0; i < buttons.length; i++) {
            click(info, buttons[i]);
            // The info screen's started intent is only recorded, so the detail screen is started
            // by hand from it.
            DetailInfoActivity detail = start(DetailInfoActivity.class, shadowOf(info).getNextStartedActivity());
            assertEquals(info.getString(titles[i]), ((TextView) detail.findViewById(R.id.title_lbl)).getText().toString());
            WebView web = detail.findViewById(R.id.web_view);
            assertEquals(ApiUrls.SERVER_WEB + "/home/" + pages[i], shadowOf(web).getLastLoadedUrl());
        }

        click(info, R.id.contact_btn);
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Subject and body come from string resources and are URI-encoded, so the expected data
        // string changes with either resource.
        assertEquals("mailto:support@dating.example?subject=" + Uri.encode(info.getString(R.string.contact_title))
                + "&body=" + Uri.encode(info.getString(R.string.contact_hint)), mail.getDataString());
    }
}
