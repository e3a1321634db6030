/*
 * Checks the countdown formatters: formatSeconds drops leading zero units, formatSeconds1 never
 * adds a day field, and formatSecondsM always gives four fields.
 */
package com.renrano.communityuser.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The countdown texts: the group-buy screens pick their day/hour/minute/second boxes by the number
 * of ':' fields, and the groups list reads four fields every 100 ms.
 */
public class AbDateUtilTest {

    @Test
    public void countdownFieldsDropLeadingZeroUnitsButTheTickerAlwaysHasFour() {
        assertEquals("01:01:01:01", AbDateUtil.formatSeconds(90061));
        assertEquals("01:02:05", AbDateUtil.formatSeconds(3725));
        assertEquals("05:07", AbDateUtil.formatSeconds(307));
        assertEquals("09", AbDateUtil.formatSeconds(9));

        // 90001 s is 25 h 0 min 1 s, so the hours run past 24 instead of spilling into a day
        // field.
        assertEquals("25:00:01", AbDateUtil.formatSeconds1(90001));

        // 86399900 ms is 23 h 59 min 59 s and 900 ms, which shows as 90 in the last field.
        assertEquals("23:59:59:90", AbDateUtil.formatSecondsM(86399900L));
        assertEquals(4, AbDateUtil.formatSecondsM(50L).split(":").length);
    }
}
