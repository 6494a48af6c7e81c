package com.ralvizo.chat.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateAndTimeHelper {
    // Formats' strings ---------------------------------------------------------------------------
    private static final String dateAndTimeFormat_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    // Getting utils ------------------------------------------------------------------------------
    public static Date parseDateFromServer(String dateOnServer) throws ParseException {
        // The quoted 'T' and 'Z' are matched as literal text. Millisecond digits are required,
        // otherwise ParseException is thrown.
        return getISO_8601SimpleDateFormatter().parse(dateOnServer);
    }

    public static String getFormattedDate() throws ParseException {
        // Getting the current date.
        Date currectnDate = Calendar.getInstance().getTime();

        // Formatting the date to server's format.
        return getISO_8601SimpleDateFormatter().format(currectnDate);
    }

    /**
     * Builds a new formatter on every call, because SimpleDateFormat keeps mutable state and is
     * not thread-safe.
     */
    private static SimpleDateFormat getISO_8601SimpleDateFormatter() {
        SimpleDateFormat formatter = new SimpleDateFormat(dateAndTimeFormat_ISO_8601);
        // The trailing 'Z' marks UTC, so the time is read and written in UTC, not the device's zone.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    // Offset date strings ------------------------------------------------------------------------
    public static String now() {
        return fromCalendar();
    }

    public static String fromCalendar() {
        Date currectnDate = Calendar.getInstance().getTime();
        // The Z pattern ends in an offset such as "+0300". That makes the string 24 chars long,
        // with the offset hours ending at index 22.
        String offsetString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(currectnDate);

        // Inserting a colon into the zone offset (+0300 -> +03:00).
        return offsetString.substring(0, 22) + ":" + offsetString.substring(22);
    }

    /**
     * Expects seconds precision with a "+hh:mm" offset, or a trailing Z, which is first rewritten
     * to "+00:00".
     */
    public static Calendar toCalendar(String iso8601string) throws ParseException {
        Calendar calendar = GregorianCalendar.getInstance();

        // Zulu Time fix.
        iso8601string = iso8601string.replace("Z", "+00:00");

        // Removing the colon from the zone offset.
        try {
            // Date and time fill indices 0-18 and the sign sits at 19, so index 22 is the offset
            // colon. Input shorter than 23 chars lands in the catch.
            iso8601string = iso8601string.substring(0, 22) + iso8601string.substring(23);
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Invalid length", 0);
        }
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(iso8601string);
        calendar.setTime(date);
        return calendar;
    }

}
