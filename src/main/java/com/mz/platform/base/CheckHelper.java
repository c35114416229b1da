/*
 * Checks numbers by full-string regex match; null is rejected before any pattern is applied.
 */
package com.mz.platform.base;

import java.util.regex.Pattern;

/**
 * 号码格式校验
 */
public final class CheckHelper {

    /** 手机号：与 ApiHelper.isValidPhone 相同的号段 */
    private static final Pattern MOBILE = Pattern.compile("^1[34578]\\d{9}$");

    /** 座机：可带区号（0 开头 3~4 位，可用 - 分隔），7~8 位号码 */
    private static final Pattern FIXED_LINE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");

    private CheckHelper() {
    }

    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    /** 手机号或座机号 */
    public static boolean isPhoneNumber(String number) {
        // Example: "13812345678" passes the mobile check, while "010-12345678" and "12345678" pass
        // only the fixed-line check.
        return isMobileNumber(number) || (number != null && FIXED_LINE.matcher(number).matches());
    }
}
