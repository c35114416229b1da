/*
 * Checks IdCardValidator on 18-digit numbers with their check code, on 15-digit numbers, on birth
 * dates and on other shapes. Any null, empty, wrongly sized or wrongly lettered input is refused.
 */
package com.mz.platform.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {
    private final IdCardValidator validator = new IdCardValidator();

    @Test
    public void eighteenDigitNumbersNeedTheirCheckCode() {
        assertTrue(validator.isValid("11010519491231002X"));
        // The X check code is accepted in lower case too.
        assertTrue(validator.isValid("11010519491231002x"));
        assertTrue(validator.isValid("44030419900307123X"));
        // Changing only the check code makes the same number fail.
        assertFalse(validator.isValid("110105194912310021"));
    }

    @Test
    public void birthDateMustExistAndNotLieAhead() {
        assertFalse(validator.isValid("110105194902301238")); // 1949-02-30
        assertFalse(validator.isValid("110105209912310029")); // 2099, check code right
        // Fifteen-digit numbers have no check code, but their date part is checked the same way.
        assertTrue(validator.isValid("110105491231002"));
        assertFalse(validator.isValid("110105491331002"));
    }

    @Test
    public void otherShapesAreRefused() {
        assertFalse(validator.isValid(null));
        assertFalse(validator.isValid(""));
        // Sixteen digits and a last letter other than X are refused.
        assertFalse(validator.isValid("1101051949123100"));
        assertFalse(validator.isValid("11010519491231002Y"));
    }
}
