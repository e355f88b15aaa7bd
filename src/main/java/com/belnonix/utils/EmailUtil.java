/*
 * Opens the device's mail composer addressed to the configured contact address, with a subject and
 * body taken from string resources that RoboGuice injects into the fields.
 */
package com.belnonix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belnonix.R;

import roboguice.inject.InjectResource;

public class EmailUtil {
    @InjectResource(R.string.contact_email)
    protected String emailAddress;

    @InjectResource(R.string.contact_title)
    protected String emailTitle;

    @InjectResource(R.string.contact_hint)
    protected String emailHint;


    public void redirectToEmail(Context context) {


        String emailUrl = "mailto:" + emailAddress;

        try {
            // Uri.encode percent-escapes spaces and reserved characters, so the subject and body
            // each survive as a single mailto query value.
            emailUrl += "?subject=" + Uri.encode(emailTitle) + "&body=" + Uri.encode(emailHint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri uri = Uri.parse(emailUrl);

        Intent sendMail = new Intent(Intent.ACTION_SENDTO);
        sendMail.setData(uri);

        context.startActivity(sendMail);

    }
}
