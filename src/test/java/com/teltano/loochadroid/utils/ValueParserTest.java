/*
 * Plain JUnit checks of the static ValueParser helpers on server-style text: surrounding spaces,
 * decimals, non-numbers, null, empty input and flag strings.
 */
package com.teltano.loochadroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValueParserTest {

    @Test
    public void serverValuesParseLenientlyWithDefaults() {
        assertEquals(12, ValueParser.parseInt(" 12 "));
        // "3.9" gives 3: the fraction is dropped, not rounded.
        assertEquals(3, ValueParser.parseInt("3.9"));
        assertEquals(-1, ValueParser.parseInt("abc", -1));
        // Text that is not a number and null both fall back to the given default.
        assertEquals(-1, ValueParser.parseInt(null, -1));
        assertEquals(1700000000000L, ValueParser.parseLong("1700000000000"));
        assertEquals(0L, ValueParser.parseLong(""));
        assertEquals(2.5D, ValueParser.parseDouble("2.5"), 0D);
        assertEquals(0, ValueParser.unboxInt(null));
    }

    @Test
    public void flagsAreTrueOrNonZero() {
        assertTrue(ValueParser.parseBoolean("true"));
        // "1" counts as true just as "true" does, while "0", "false" and null give false.
        assertTrue(ValueParser.parseBoolean("1"));
        assertFalse(ValueParser.parseBoolean("0"));
        assertFalse(ValueParser.parseBoolean("false"));
        assertFalse(ValueParser.parseBoolean(null));
    }
}
