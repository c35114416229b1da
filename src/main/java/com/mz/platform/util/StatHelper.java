/*
 * Thin wrapper over the statistics SDK's StatService and StatConfig. One method reports an account
 * string; the other sets the SDK's global reporting configuration.
 */
package com.mz.platform.util;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

/**
 * 统计帮助类。
 */
public class StatHelper {
    public static void reportQq(Context context,
                                String account){
        StatService.reportQQ(context,account);
    }

    /**
     * Sets batched sending capped at 30 per batch and turns smart reporting on, debug output off
     * and the SDK's automatic exception capture off.
     */
    public static void initStatSdk() {
        StatConfig.setEnableStatService(true);
        StatConfig.setStatSendStrategy(StatReportStrategy.BATCH);
        StatConfig.setMaxBatchReportCount(30);
        StatConfig.setDebugEnable(false);
        StatConfig.setAutoExceptionCaught(false);
        StatConfig.setEnableSmartReporting(true);
    }
}
