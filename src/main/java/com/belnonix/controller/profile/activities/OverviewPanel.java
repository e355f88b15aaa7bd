/*
 * Fills a profile overview list. The constructor injects the resources and helpers through
 * RoboGuice and then calls setup, which needs parser and the gender strings, so injection must
 * come first. setup builds label/value pairs from the user record, taking each label from a string
 * resource, and hands them to a PanelAdapter on the panel's item_list. setup is public and can be
 * called again to refill the list.
 */
package com.belnonix.controller.profile.activities;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.belnonix.R;
import com.belnonix.controller.profile.adapters.PanelAdapter;
import com.belnonix.core.managers.UserManager;
import com.belnonix.model.api.raw.RawStatistics;
import com.belnonix.model.api.raw.RawUser;
import com.belnonix.model.local.Gender;
import com.belnonix.utils.parser.ApiParser;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class OverviewPanel {


    @InjectResource(R.string.gender_female)
    protected String female;

    @InjectResource(R.string.gender_male)
    protected String male;

    @Inject
    protected ApiParser parser;

    @Inject
    protected UserManager userManager;

    private Context context;
    private View panel;


    public OverviewPanel(Context context, View panelOverview, RawUser user, RawStatistics statistics) {
        this.context = context;
        this.panel = panelOverview;
        RoboGuice.injectMembers(context, this);

        setup(user, statistics);
    }



    public void setup(RawUser user, RawStatistics statistics) {
        // If either argument is null, the list keeps whatever adapter it had; statistics is
        // otherwise not read.
        if (user == null || statistics == null) return;

        List<BasicNameValuePair> items = new ArrayList<>();
        items.add(createItem(R.string.nickname, user.getName()));

        Gender gender = parser.string2gender(user.getGender());
        // Any gender other than MALE, including a null result from the parser, is shown with the
        // female string.
        String genderString = gender == Gender.MALE? male : female;
        items.add(createItem(R.string.gender, genderString));
        items.add(createItem(R.string.country, parser.getCountryFromCode(user.getGeodb_parent())));
        items.add(createItem(R.string.postal_code, user.getPlz()));
        items.add(createItem(R.string.age, user.getAge()));
        items.add(createItem(R.string.zodiak_sign, user.getSign()));
        items.add(createItem(R.string.size, user.getSize()));
        items.add(createItem(R.string.figure, user.getWeight()));
        items.add(createItem(R.string.hair_color, user.getHairColor()));
        items.add(createItem(R.string.eye_color, user.getEyeColor()));
        items.add(createItem(R.string.skin_color, user.getSkinColor()));
        // Two rows share the profile-text label: the first carries the adapter's MAIN_TITLE_SIGN
        // constant as its value, the second the user's text.
        items.add(createItem(R.string.wizard_profile_text, PanelAdapter.MAIN_TITLE_SIGN));
        items.add(createItem(R.string.wizard_profile_text, user.getProfiltext()));


        PanelAdapter adapter = new PanelAdapter(context, items);
        ListView list = (ListView) panel.findViewById(R.id.item_list);
        list.setAdapter(adapter);
    }

    /**
     * The label is resolved from the context's resources on each call; the value is passed through
     * as given, null included.
     */
    private BasicNameValuePair createItem(int resKey, String value) {
        String key = context.getResources().getString(resKey);
        return new BasicNameValuePair(key, value);
    }

}
