/*
 * Pins MoneyUtil's number text: fixed decimals with no grouping, rounding or cutting, yuan and wan
 * amounts, and masking part of a string. It runs on a bare Application with ResUtil set from its
 * resources.
 */
package com.mz.platform.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoneyUtilTest {

    @Before
    public void setUp() {
        // Done before each test so ResUtil has resources before any formatting.
        ResUtil.init(RuntimeEnvironment.getApplication().getResources());
    }

    @Test
    public void decimalsArePaddedRoundedOrCutWithoutGrouping() {
        assertEquals("1.50", MoneyUtil.formatDecimal(1.5, 2));
        // true rounds 12345.678 up to .68 and false cuts it to .67.
        assertEquals("12345.68", MoneyUtil.formatDecimalWithRounding(12345.678, 2, true));
        assertEquals("12345.67", MoneyUtil.formatDecimalWithRounding(12345.678, 2, false));
        assertEquals("￥1234567.00", MoneyUtil.formatYuan(1234567));
    }

    @Test
    public void halfAPennyRoundsUp() {
        // 0.125 is exact in binary, so 0.13 shows half-up rounding; half-even would give 0.12.
        assertEquals("0.13", MoneyUtil.formatDecimal(0.125, 2));
    }

    @Test
    public void aDecimalCommaLocaleKeepsTheDecimalPoint() {
        Locale old = Locale.getDefault();
        // Under German defaults a locale-aware formatter would write a comma, and the output must
        // keep the point; finally restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("12345.60", MoneyUtil.formatDecimal(12345.6, 2));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void amountsFromTenThousandAreShownInWan() {
        assertEquals("￥9999.00", MoneyUtil.formatWanYuan(9999));
        // From 10000 up the amount is divided by 10000 and cut to two places: 123456 gives
        // 12.3456, shown as 12.34, and 120050 gives 12.005, shown as 12.00.
        assertEquals("￥12.00万", MoneyUtil.formatWanYuan(120000));
        assertEquals("￥12.34万", MoneyUtil.formatWanYuan(123456));
        assertEquals("￥12.05万", MoneyUtil.formatWanYuan(120500));
        assertEquals("￥12.00万", MoneyUtil.formatWanYuan(120050));
    }

    @Test
    public void maskingReplacesTheRangeOrLeavesTheText() {
        // Positions 2 to 4 are masked and the end index is excluded; an end past the text or an
        // empty range leaves the text as it is, and null gives an empty string.
        assertEquals("ab***fgh", MoneyUtil.maskString("abcdefgh", 2, 5));
        assertEquals("abc", MoneyUtil.maskString("abc", 1, 4));
        assertEquals("abc", MoneyUtil.maskString("abc", 2, 2));
        assertEquals("", MoneyUtil.maskString(null, 0, 1));
    }
}
