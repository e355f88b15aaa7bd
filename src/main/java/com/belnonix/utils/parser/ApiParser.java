package com.belnonix.utils.parser;

import com.belnonix.R;
import com.belnonix.model.api.ChatMessage;
import com.belnonix.model.local.AvatarState;
import com.belnonix.model.local.Gender;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectResource;

/**
 * Turns the string values of the API into the types the screens show. Nothing here throws on
 * null or malformed input: each method falls back to a neutral value instead.
 */
@Singleton
public class ApiParser {

    private static final int RESOURCE_INVALID_INDEX = -1;

    private static final String GENDER_MALE = "Male";
    private static final String GENDER_FEMALE = "Female";

    private static final String COUNTRY_GERMANY = "DE";
    private static final String COUNTRY_AUSTRIA = "AT";
    private static final String COUNTRY_SWITZERLAND = "CH";

    /**
     * Country labels and their codes, in the same order; slot 0 of both is the prompt.
     */
    @InjectResource(R.array.lands)
    protected String[] lands;

    @InjectResource(R.array.lands_ids)
    protected String[] landsIds;

    /**
     * Null, blank or non-numeric values give 0.
     */
    public int string2int(String value) {
        if (value == null) return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True for "true" and "yes" (any case) and for any number other than 0, e.g. "1" or a
     * chattycoin id; false for everything else, null included.
     */
    public boolean string2boolean(String value) {
        if (value == null) return false;
        String trimmed = value.trim();
        if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("yes")) return true;
        return string2int(trimmed) != 0;
    }

    /**
     * Understands the codes of R.array.gender_ids ("Male", "Female"); anything else, the prompt
     * code "0" and null included, is UNSPECIFIED.
     */
    public Gender string2gender(String value) {
        if (GENDER_MALE.equalsIgnoreCase(value)) return Gender.MALE;
        if (GENDER_FEMALE.equalsIgnoreCase(value)) return Gender.FEMALE;
        return Gender.UNSPECIFIED;
    }

    /**
     * Label of a country code from R.array.lands_ids, or "" when the code is unknown.
     */
    public String getCountryFromCode(String code) {
        if (code == null) return "";
        for (int i = 1; i < landsIds.length && i < lands.length; i++) {
            if (landsIds[i].equalsIgnoreCase(code)) return lands[i];
        }
        return "";
    }

    /**
     * Flag drawable of a country code, or RESOURCE_INVALID_INDEX when there is none.
     */
    public int getFlagResourceCode(String code) {
        if (COUNTRY_GERMANY.equalsIgnoreCase(code)) return R.drawable.flag_de;
        if (COUNTRY_AUSTRIA.equalsIgnoreCase(code)) return R.drawable.flag_at;
        if (COUNTRY_SWITZERLAND.equalsIgnoreCase(code)) return R.drawable.flag_ch;
        return RESOURCE_INVALID_INDEX;
    }

    /**
     * Placeholder avatar for a member without a picture. Only a male gender gets the male
     * pictures; any other value gets the female ones. The NONE pictures also serve as crop masks.
     */
    public int getUserNoAvatarCode(String gender, AvatarState state) {
        boolean isMale = string2gender(gender) == Gender.MALE;
        if (state == AvatarState.STATUS) {
            return isMale ? R.drawable.no_avatar_male_status : R.drawable.no_avatar_female_status;
        }
        if (state == AvatarState.COUNTER) {
            return isMale ? R.drawable.no_avatar_male_counter : R.drawable.no_avatar_female_counter;
        }
        return isMale ? R.drawable.no_avatar_male : R.drawable.no_avatar_female;
    }

    /**
     * Sorts in place, oldest first, so index 0 holds the oldest message. Dates in the API format
     * yyyy-MM-dd HH:mm:ss sort as text; equal dates are ordered by id. Null entries and null dates
     * go last.
     */
    public void sortList(List<ChatMessage> messages) {
        if (messages == null) return;
        Collections.sort(messages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage first, ChatMessage second) {
                if (first == second) return 0;
                if (first == null) return 1;
                if (second == null) return -1;
                int byDate = compareDates(first.getDate(), second.getDate());
                if (byDate != 0) return byDate;
                return Integer.compare(string2int(first.getId()), string2int(second.getId()));
            }
        });
    }

    private int compareDates(String first, String second) {
        if (first == null) return second == null ? 0 : 1;
        if (second == null) return -1;
        return first.compareTo(second);
    }
}
