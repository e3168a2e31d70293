/*
 * Checks that TimeUtil.parse turns unit strings from config.yml into milliseconds and that
 * TimeUtil.format shows a duration by its two largest units.
 */
package com.zenvotix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The time strings of config.yml and the durations shown to players.
 */
final class TimeUtilTest {

    @Test
    void parsesCombinedAndUpperCaseUnits() {
        // 1h is 3,600,000 ms and 30m is 1,800,000 ms; parts separated by a space are added up.
        assertEquals(5_400_000L, TimeUtil.parse("1h 30m"));
        // 2D is 172,800,000 ms and 1S is 1,000 ms, so units ignore case and need no separator.
        assertEquals(172_801_000L, TimeUtil.parse("2D1S"));
    }

    @Test
    void rejectsBlankAndUnparseableInput() {
        // Whitespace alone counts as blank.
        assertThrows(IllegalArgumentException.class, () -> TimeUtil.parse("  "));
        assertThrows(IllegalArgumentException.class, () -> TimeUtil.parse("forever"));
    }

    @Test
    void formatsTheTwoLargestUnits() {
        // 3h is dropped because only the two largest units are shown.
        assertEquals("1 week 2 days", TimeUtil.format(TimeUtil.parse("1w 2d 3h")));
        // 3,661,000 ms is 1 h 1 min 1 s; the second is dropped, and a count of 1 takes the
        // singular unit name.
        assertEquals("1 hour 1 minute", TimeUtil.format(3_661_000L));
        // Zero still prints with a unit instead of an empty string.
        assertEquals("0 seconds", TimeUtil.format(0L));
    }
}
