/*
 * Formats amounts as plain decimal strings, yuan-prefixed strings and a ten-thousand-unit form,
 * and masks part of a string with asterisks.
 */
package com.mz.platform.util;

import android.text.TextUtils;

import com.mz.mall.R;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 金额工具类。
 * 
 */
public class MoneyUtil {
    /**
     * 格式化小数，保留指定位数并去掉千分位逗号
     *
     * @param digits 格式化位数
     * @return 保留精度后的字符串
     */
    public static String formatDecimal(double value, int digits) {
        // Rounds half up; e.g. (3.14159, 2) gives "3.14" and (2.5, 0) gives "3".
        return formatDecimalWithRounding(value, digits, true);
    }
    /**
     * 格式化小数，保留指定位数并去掉千分位逗号；isRoundingHalfUp为false时直接截断
     *
     * @param digits 格式化位数
     * @return 保留精度后的字符串
     */
    public static String formatDecimalWithRounding(double value, int digits, boolean isRoundingHalfUp) {
        // Always shows exactly the given number of decimals, padding with zeros: (1.5, 2) gives
        // "1.50", and 12345.6 gives "12345.60" once commas are removed. The decimal point is always ".".
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(digits);
        //保留多少位小数点,默认小数点数据不足时补零
        format.setMinimumFractionDigits(digits);
        // True rounds half up; false truncates toward zero.
        if(!isRoundingHalfUp) {
        	format.setRoundingMode(RoundingMode.DOWN);
        } else {
        	format.setRoundingMode(RoundingMode.HALF_UP);
        }
        String ret = format.format(value);
        //过滤千分位逗号
        ret = ret.replace(",", "");
        return ret;
    }

    /**
     * 将字符串内容替换为星号
     */
    public static String maskString(String content, int start, int end) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // An out-of-range or empty range returns content unchanged; e.g. ("abcdefgh", 2, 5) gives
        // "ab***fgh".
        if (end > content.length() || start > content.length() || end <= start) {
            //下标超限时直接返回
            return content;
        }
        int size = end - start;
        String asterisk = "";
        for (int i = 0; i < size; i++) {
            asterisk += "*";
        }
        return content.substring(0, start) + asterisk + content.substring(end, content.length());
    }
    
	public static String formatYuan(double yuan) {
		return "￥" + formatDecimal(yuan, 2);
	}
	
	/**
	 * 格式化金额为#.##万元格式
	 */
	public static String formatWanYuan(double yuan) {
		String rc;
		// Below 10000 the plain form is used; e.g. 9999.5 gives "￥9999.50".
		if (yuan < 1_0000) {
			rc = formatYuan(yuan);
		} else {
			// The fraction is dropped and two digits of ten-thousands are kept by truncation. E.g.
			// 123456 gives "12.34", 120500 gives "12.05", and both 120050 and 120000 give "12.00",
			// each followed by the a1v string.
			long yuanLong = (long) yuan;
			if (yuanLong % 1_0000 == 0) {
				rc = "￥" + yuanLong / 1_0000 + ".00" + ResUtil.getString(R.string.a1v);
			} else {
				String postfix;
				if (yuanLong % 1_0000 > 999) {
					postfix = yuanLong / 1_0000 + "." + yuanLong % 1_0000 / 100;
				} else if (yuanLong % 1_0000 > 99) {
					postfix = yuanLong / 1_0000 + ".0" + yuanLong % 1_0000 / 100;
				} else {
					postfix = yuanLong / 1_0000 + ".00";
				}
				rc = "￥" + postfix + ResUtil.getString(R.string.a1v);
			}
		}
		return rc;
	}
}
