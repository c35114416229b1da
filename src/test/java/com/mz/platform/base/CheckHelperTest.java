/*
 * Checks the two number rules: isMobileNumber accepts 13812345678 but rejects a 12 prefix, ten
 * digits or a landline, while isPhoneNumber also takes landlines, dashed or not, and rejects short
 * input and null.
 */
package com.mz.platform.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckHelperTest {

    @Test
    public void mobileNumbersOnlyForMobileAndLandlinesToo() {
        assertTrue(CheckHelper.isMobileNumber("13812345678"));
        assertFalse(CheckHelper.isMobileNumber("12812345678"));
        assertFalse(CheckHelper.isMobileNumber("1381234567"));
        assertFalse(CheckHelper.isMobileNumber("010-88886666"));

        assertTrue(CheckHelper.isPhoneNumber("13812345678"));
        assertTrue(CheckHelper.isPhoneNumber("010-88886666"));
        assertTrue(CheckHelper.isPhoneNumber("075512345678"));
        assertFalse(CheckHelper.isPhoneNumber("12345"));
        assertFalse(CheckHelper.isPhoneNumber(null));
    }
}
