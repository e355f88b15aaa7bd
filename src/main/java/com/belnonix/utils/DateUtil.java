/*
 * Converts epoch times, API date strings and year-month-day values into display strings, using
 * SimpleDateFormat patterns stored per instance. API strings are parsed with the yyyy-MM-dd
 * HH:mm:ss pattern and reformatted into a display pattern; any exception, including one from a
 * null or malformed string, prints a stack trace and yields an empty string. Guice's Singleton
 * scope lets one injected instance share these formatters.
 */
package com.belnonix.utils;

import com.google.inject.Singleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@Singleton
public class DateUtil {

    private static final String BASIC_TIME_FORMAT = "dd.MM.yyyy '/' HH:mm";
    private SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(BASIC_TIME_FORMAT);


    private static final String REGISTER_DATE_FORMAT = "dd MMMM yyyy ";
    private SimpleDateFormat registerFormat = new SimpleDateFormat(REGISTER_DATE_FORMAT);

    private static final String BASIC_DATE_FORMAT = "MMM dd";
    private SimpleDateFormat simpleFormat = new SimpleDateFormat(BASIC_DATE_FORMAT);

    /**
     * Produces the abbreviated month name and the day, in the default locale and time zone.
     */
    public String parseBasicDate(long time) {
        return simpleFormat.format(new Date(time));
    }

    private static final String PROFILE_EDIT_DATE_FORMAT = "dd.MM.yyyy";
    private SimpleDateFormat profileEditFormat = new SimpleDateFormat(PROFILE_EDIT_DATE_FORMAT);


    private static final String BASIC_API_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private SimpleDateFormat simpleApiFormat = new SimpleDateFormat(BASIC_API_FORMAT);

    public String parseRegisterDate(long date) {
        return registerFormat.format(new Date(date));
    }


    public String parseBasicTime(String date) {
        String ret = "";
        try {
            // The display pattern keeps a literal slash, so an API time of 14:07:00 ends as the
            // date followed by " / 14:07", with the seconds dropped.
            ret = simpleTimeFormat.format(simpleApiFormat.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public String parseBasicApiDate(String date) {
        String ret = "";
        try {
            ret = simpleFormat.format(simpleApiFormat.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String parseBasicApiDate2ProfileEdit(String date) {
        String ret = "";
        try {
            ret = profileEditFormat.format(simpleApiFormat.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Calendar months are zero-based, so omonth 0 is January; the calendar is lenient, so day 32
     * of January rolls over into February.
     */
    public String parseBasicDate(int oyear, int omonth, int oday) {
        Calendar calendar = new GregorianCalendar();
        calendar.set(oyear, omonth, oday);
        return simpleFormat.format(calendar.getTime());
    }

    /**
     * Hour, minute, second and millisecond keep the values from the moment of the call, so
     * repeated calls for the same day return different milliseconds.
     */
    public Long getTimeFromCalendar(int oyear, int omonth, int oday) {
        Calendar calendar = new GregorianCalendar();
        calendar.set(oyear, omonth, oday);
        return calendar.getTime().getTime();
    }
}
