/*
 * Pins TimeHelper's conversions while the JVM default zone is set to one that is in summer time
 * now. Parsing a UTC "Z" string must give the same instant in any zone, and the current-time
 * string must end with that zone's present offset. Each test changes the global default, and
 * restoreZone puts the saved one back after it.
 */
package com.ralvizo.shared.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

/** Times in a zone away from UTC that keeps summer time today. */
public class TimeHelperTest {

    /**
     * The default zone is JVM-wide state, so it is saved here for restoreZone; otherwise later
     * tests would run in Berlin or Sydney time.
     */
    private final TimeZone kept = TimeZone.getDefault();

    private static TimeZone summerTimeZone() {
        TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
        // Berlin keeps summer time from late March to late October and Sydney from early October
        // to early April, so one of the two is in it on any date.
        return zone.inDaylightTime(new Date()) ? zone : TimeZone.getTimeZone("Australia/Sydney");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(kept);
    }

    @Test
    public void serverTimeInUtcIsTheSameInstantInAnyZone() {
        TimeZone.setDefault(summerTimeZone());

        // 18262 days from 1970 to 2020 (50 × 365 plus 12 leap days) × 86400 s gives 1577836800 s,
        // the midnight UTC of the string.
        assertEquals(1577836800000L, TimeHelper.parseStringForDate("2020-01-01T00:00:00.000Z").getTime());
    }

    @Test
    public void currentTimeCarriesTheSummerTimeOffset() {
        TimeZone zone = summerTimeZone();
        TimeZone.setDefault(zone);

        String time = TimeHelper.getCurrentTimeString();

        // The expected suffix is the whole-hour offset, for example 7200000 ms in Berlin summer
        // gives "+0200" and 39600000 ms in Sydney gives "+1100"; both are positive and whole
        // hours, so the format holds.
        assertEquals(String.format("+%02d00", zone.getOffset(System.currentTimeMillis()) / 3600000), time.substring(time.length() - 5));
    }
}
