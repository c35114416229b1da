/*
 * Checks that HexUtil writes bytes as uppercase hex pairs and reads them back, giving null for
 * null or for input that isn't whole hex pairs.
 */
package com.mz.platform.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HexUtilTest {

    @Test
    public void bytesRoundTripThroughUppercaseHex() {
        // -1 and 0xAB show bytes taken as unsigned, giving FF and AB; fromHex takes either case.
        byte[] bytes = {0, 15, 16, (byte) 0xAB, -1};
        assertEquals("000F10ABFF", HexUtil.toHex(bytes));
        assertArrayEquals(bytes, HexUtil.fromHex("000f10abFF"));
    }

    @Test
    public void malformedHexGivesNull() {
        // Odd length and a non-hex digit both give null.
        assertNull(HexUtil.fromHex("ABC"));
        assertNull(HexUtil.fromHex("0G"));
        assertNull(HexUtil.fromHex(null));
        assertNull(HexUtil.toHex(null));
    }
}
