/*
 * Supplies the content type for encrypted login requests and decides whether a failed login may be
 * retried automatically. shouldRetry checks its inputs in a fixed order: the retry switch and
 * empty credentials first, then a server refusal, then a per-user rate limit kept in the shared
 * lastRetry map.
 */
package com.mz.platform.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录传输相关：加密登录请求的 Content-Type，以及登录失败后是否重试。
 */
public class EncryptUtil {
    /** 同一账号两次自动重试之间至少间隔的毫秒数 */
    private static final long RETRY_INTERVAL = 30 * 1000L;

    /**
     * Time of the last granted retry for each user name; an entry is written only when shouldRetry
     * returns true.
     */
    private static final Map<String, Long> lastRetry = new HashMap<String, Long>();

    /** 加密登录请求的 Content-Type：仍是 JSON 正文，另带加密标记 */
    public static String getEncryptContentType() {
        return "application/json;charset=UTF-8;encrypt=rsa";
    }

    /**
     * 登录失败后是否用同一账号再试一次：服务端明确拒绝（Code > 0，如密码错误）时不重试；
     * 传输或解析失败时重试，同一账号 30 秒内只重试一次。
     */
    public static boolean shouldRetry(Context context, String error, String userName, String userPwd, boolean allowRetry) {
        if (!allowRetry || TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd)) {
            return false;
        }
        try {
            if (new JSONObject(error).optInt("Code", 0) > 0) {
                return false;
            }
        } catch (Exception e) {
            // 不是服务端的应答
        }
        // The lock covers both the read and the write, so two threads failing together for one
        // user cannot both be granted a retry. Example: a retry granted at 0 s means a request at
        // 10 s gets false and one at 31 s gets true.
        synchronized (lastRetry) {
            long now = System.currentTimeMillis();
            Long last = lastRetry.get(userName);
            if (last != null && now - last < RETRY_INTERVAL) {
                return false;
            }
            lastRetry.put(userName, now);
        }
        return true;
    }
}
