/*
 * Holds the inputs for ImeiEncoder: id, url, user agent and coordinates. The constructor alters
 * the coordinates. A zero longitude replaces both with random values in (0, 1); otherwise each
 * gets a small random offset. Both are then rounded half up to 7 decimals.
 */
package com.mz.platform.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

/**
 * 设备id加密所需的参数。
 * 
 */
public class LocationInfo {
    private String imei;
    private double lng;
    private double lat;
    private String url;
    private String userAgent;
    private Random random = new Random();

    public LocationInfo(String imei, String url, String userAgent, double lng, double lat) {
        this.imei = imei;
        this.url = url;
        this.userAgent = userAgent;
        // Only lng is tested; a zero lat with a nonzero lng just gets the offset.
        if (lng == 0) {
            lng = nextRandom();
            lat = nextRandom();
        } else {
            lng = addJitter(lng);
            lat = addJitter(lat);
        }
        lng = BigDecimal.valueOf(lng).setScale(7, RoundingMode.HALF_UP).doubleValue();
        lat = BigDecimal.valueOf(lat).setScale(7, RoundingMode.HALF_UP).doubleValue();
        this.lng = lng;
        this.lat = lat;
    }
	

    public String getImei() {
        return imei;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    private double nextRandom() {
        double num = random.nextDouble();
        // Retries once on zero; a second zero is returned as is.
        if (num == 0) {
            num = random.nextDouble();
        }
        return num;
    }

    private double addJitter(double base) {
        // Adds 0 to 5 units in the seventh decimal; e.g. 116.3971234 may become 116.3971239.
        return base + random.nextInt(6) / 10000000d;
    }
	
}
