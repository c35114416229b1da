/*
 * isValid normalises the text first. A 15-digit number goes straight to the date check with a "19"
 * century prefix. An 18-character number must pass the date check before the weighted checksum is
 * computed.
 */
package com.mz.platform.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号校验：18 位（末位可为 X，校验码按 GB 11643 计算）或旧的 15 位全数字号码，
 * 且其中的出生日期真实存在、不晚于今天。
 */
public class IdCardValidator {
    private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
    private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

    public boolean isValid(String id) {
        if (id == null) {
            return false;
        }
        // Upper-casing lets a lowercase x as the check character pass the 18-character pattern.
        id = id.trim().toUpperCase();
        if (id.matches("\\d{15}")) {
            return isValidDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        if (!isValidDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits modulo 11 indexes CHECK_CODES; for example, a
        // remainder of 2 requires a final X.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    private static boolean isValidDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates such as 20150230 instead of rolling them over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
