package com.gallavan.browser.app.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTools {

    /**
     * Null when the text is null or does not match the pattern.
     */
    public static Date getDateFromString(String text, String pattern) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Rewrites a "yyyy-MM-dd HH:mm:ss" text in outPattern, "" when it does not parse.
     */
    public static String getDateString(String text, String outPattern) {
        Date date = getDateFromString(text, "yyyy-MM-dd HH:mm:ss");
        return date == null ? "" : new SimpleDateFormat(outPattern, Locale.CHINA).format(date);
    }
}
