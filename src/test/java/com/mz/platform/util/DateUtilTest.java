/*
 * Pins how DateUtil turns server time strings into the screens' patterns, converts between
 * patterns, and parses into millis and back. Text that can't be parsed comes back unchanged, and
 * null comes back as an empty string.
 */
package com.mz.platform.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void serverTimesAreShownInTheScreensPatterns() {
        // order / trade screens
        assertEquals("2015-01-02 03:04", DateUtil.format("2015-01-02T03:04:05.123", "yyyy-MM-dd HH:mm"));
        // Server times are read both with and without fractional seconds.
        assertEquals("2015-01-02 03:04:05", DateUtil.format("2015-01-02T03:04:05", "yyyy-MM-dd HH:mm:ss"));
        // birthday
        assertEquals("1990-03-05", DateUtil.format("1990-03-05T00:00:00", "yyyy-MM-dd"));
        // A bare date with no time part is read too.
        assertEquals("1990-03-05", DateUtil.format("1990-03-05", "yyyy-MM-dd"));
    }

    @Test
    public void unreadableTimesAreShownAsGiven() {
        assertEquals("", DateUtil.format((String) null, "yyyy-MM-dd"));
        // format and convert both return text they can't parse as it is.
        assertEquals("soon", DateUtil.format("soon", "yyyy-MM-dd"));
        assertEquals("soon", DateUtil.convert("soon", "yyyy-MM-dd'T'HH:mm:ss", "HH:mm"));
    }

    @Test
    public void consultationTimesConvertBetweenPatterns() {
        String in = "2015-01-02T03:04:05";
        assertEquals("03:04", DateUtil.convert(in, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm"));
        assertEquals("2015-01-02", DateUtil.convert(in, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
        // parse and format both use the default time zone, so they round-trip while the millis
        // value itself is left unchecked.
        long millis = DateUtil.parse("2015-01-02 03:04:05", "yyyy-MM-dd HH:mm:ss");
        assertEquals(in, DateUtil.format(millis, "yyyy-MM-dd'T'HH:mm:ss"));
    }

    @Test
    public void birthdayPickerSeedsFromServerOrPickedText() {
        // The unpadded picker text and the server form give the same millis.
        assertEquals(DateUtil.toMillis("1990-03-05T00:00:00"), DateUtil.toMillis("1990-3-5"));
    }
}
