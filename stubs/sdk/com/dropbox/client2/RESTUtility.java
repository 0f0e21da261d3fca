/*
 * Stand-in for the Dropbox SDK 1.x RESTUtility: only parseDate, which reads the RFC 1123 dates of
 * DropboxAPI.Entry.modified.
 */
package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RESTUtility {

    static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The date, or null when the text is no RFC 1123 date. */
    public static Date parseDate(String date) {
        try {
            return dateFormat().parse(date);
        } catch (ParseException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }
}
