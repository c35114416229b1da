/*
 * Builds an encrypted token from a device id. The hex id is decoded to bytes, six bytes of a
 * millisecond counter are spliced in at two positions derived from hashes of the request path and
 * user agent combined with the coordinates, and the result is AES/CBC encrypted and returned as
 * hex. The counter's epoch is the fixed base time moved back by a hash-derived number of seconds.
 * LocationInfo supplies the inputs; in debug mode the raw inputs are also written into the
 * request.
 */
package com.mz.platform.util;

import com.mz.mall.config.ApiUrls;
import com.mz.platform.util.download.http.HttpRequest;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 设备id加密工具类。
 * 
 */
public class ImeiEncoder {
	
    /**
     * Fixed epoch in milliseconds, parsed in GMT in the static block; the key and IV are also
     * decoded once there.
     */
    private static final long baseTime;
    private static final byte[] aesKey;
    private static final byte[] aesIv;
    
    static {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = dateFormat.parse("2015-01-01 00:00:00", new ParsePosition(0));
        baseTime = d.getTime();
        aesKey = HexUtil.fromHex("YOUR_AES_KEY_HEX");
        aesIv = HexUtil.fromHex("YOUR_AES_IV_HEX");
    }

    // 按String.hashCode的算法计算哈希
    private static int javaStringHash(String src) {
        // int arithmetic wraps on overflow just as String.hashCode does, so results can be
        // negative; e.g. "ab" gives 31*97+98 = 3105.
        int h = 0;
        for (int i = 0; i < src.length(); i++) {
            h = 31 * h + src.charAt(i);
        }
        return h;
    }

    /**
     * E.g. 0x0102 little-endian gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}; big-endian puts 0x01 at
     * index 6 and 0x02 at index 7.
     */
    private static byte[] longToBytes(long value, boolean isLittleEndian) {
        byte[] ret = new byte[8];
        if (isLittleEndian) {
            ret[0] = (byte) (value & 255L);
            ret[1] = (byte) (value >> 8 & 255L);
            ret[2] = (byte) (value >> 16 & 255L);
            ret[3] = (byte) (value >> 24 & 255L);
            ret[4] = (byte) (value >> 32 & 255L);
            ret[5] = (byte) (value >> 40 & 255L);
            ret[6] = (byte) (value >> 48 & 255L);
            ret[7] = (byte) (value >> 56 & 255L);
        } else {
            ret[0] = (byte) (value >> 56 & 255L);
            ret[1] = (byte) (value >> 48 & 255L);
            ret[2] = (byte) (value >> 40 & 255L);
            ret[3] = (byte) (value >> 32 & 255L);
            ret[4] = (byte) (value >> 24 & 255L);
            ret[5] = (byte) (value >> 16 & 255L);
            ret[6] = (byte) (value >> 8 & 255L);
            ret[7] = (byte) (value & 255L);
        }
        return ret;
    }

    public static String encodeImei(HttpRequest request,LocationInfo locationInfo) {
        String url = locationInfo.getUrl();
        // 跳过协议头，取路径部分
        int firstSlash = url.indexOf('/', 8);
        if(firstSlash != -1) {
            url = url.substring(firstSlash);
        }
        url = url.toLowerCase().trim();
        String userAgent = locationInfo.getUserAgent().toLowerCase().trim();
        String imei = locationInfo.getImei();
        double lng = locationInfo.getLng();
        double lat = locationInfo.getLat();
        Logger.d("ImeiSecurityUtil", "imei:" + imei + " url:" + url + " userAgent:" + userAgent + " lng:" + lng + " lat:" + lat);
        // Coordinates are scaled by 10^7 and truncated; e.g. 116.3971234 becomes 1163971234, which
        // fits in an int.
        int tinyLng = (int) (lng * 10000000d);
        int tinyLat = (int) (lat * 10000000d);
        // The path and the two ints are joined as decimal text with no separator.
        String key1 = url + tinyLng + tinyLat;
        String key2 = userAgent + tinyLng + tinyLat;
        int hash1 = Math.abs(javaStringHash(key1));
        int hash2 = Math.abs(javaStringHash(key2));
        // The 1000L factor makes the seconds-to-milliseconds product a long, so it cannot overflow
        // int.
        long firstStamp = baseTime - hash1 * 1000L;
        long now = System.currentTimeMillis();
        long elapseMs = now - firstStamp;
        Logger.d("ImeiSecurityUtil", "now:" + now);
        Logger.d("ImeiSecurityUtil", "elapseMs:" + elapseMs);
        // Little-endian, so elapse1 takes the three lowest-order bytes and elapse2 the next three;
        // the top two bytes are not used.
        byte[] elapseTime = longToBytes(elapseMs, true);
        byte[] imeiBytes = HexUtil.fromHex(imei);
        // imei must be even-length hex; otherwise fromHex returns null and this line throws
        // NullPointerException. An empty id gives len 0, and the modulo below throws
        // ArithmeticException.
        int len = imeiBytes.length;
        int index1 = hash1 % len;
        byte[] elapse1 = new byte[]{elapseTime[0], elapseTime[1],elapseTime[2]};
        int index2 = hash2 % len;
        byte[] elapse2 = new byte[]{elapseTime[3], elapseTime[4],elapseTime[5]};
        byte[] bytes = new byte[imeiBytes.length + 6];
        int bytesIndex = 0;
        int imeiIndex = 0;

        List<Integer> insertPositions = new ArrayList<Integer>();
        List<byte[]> insertList = new ArrayList<byte[]>();

        //将插入的字节进行次序整理
        if (index1 <= index2) {
            // Ordering the two insertions ascending lets the loop copy id bytes forward only; on a
            // tie elapse1 comes first and the two blocks sit adjacent.
            insertList.add(elapse1);
            insertList.add(elapse2);
            insertPositions.add(index1);
            insertPositions.add(index2);
        } else {
            insertList.add(elapse2);
            insertList.add(elapse1);
            insertPositions.add(index2);
            insertPositions.add(index1);
        }

        // Trace with 8 id bytes, insertions at 2 and 5: id[0..1], first block, id[2..4], second
        // block, then the tail id[5..7], giving 14 bytes.
        for (int i = 0; i < insertList.size(); i++) {
            int insertPosition = insertPositions.get(i);
            byte[] insertData = insertList.get(i);
            // The number of id bytes still to copy before this insertion point; it is zero when
            // both positions are equal.
            int sourceVagen = insertPosition - imeiIndex;
            if (sourceVagen != 0) {
                for (int j = 0; j < sourceVagen; j++) {
                    bytes[bytesIndex++] = imeiBytes[imeiIndex++];
                }
            }
            for (byte oneByte : insertData) {
                bytes[bytesIndex++] = oneByte;
            }
        }

        // Copies the id bytes after the last insertion; the output is always len + 6 bytes.
        int reminder = len - imeiIndex;
        for (int i = 0; i < reminder; i++) {
            bytes[bytesIndex++] = imeiBytes[imeiIndex++];
        }

        byte[] result = null;
        Logger.d("ImeiSecurityUtil", "source:" + HexUtil.toHex(bytes));
        try {
            // If encryption throws, result stays null, toHex returns null, and so does the method.
            result = aesEncrypt(bytes, aesKey, aesIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String encodeResult = HexUtil.toHex(result);
        Logger.d("ImeiSecurityUtil", "result:" + encodeResult);
        //调试模式下附带原始参数
        if(ApiUrls.isDebugMode()) {        	

			// Each debug key except t_encoded_imei is removed before being put; coordinates are
			// sent as 7-decimal strings, the precision LocationInfo rounds to.
			request.remove("t_lng");
			request.put("t_lng",  MoneyUtil.formatDecimal(lng, 7));

			request.remove("t_lat");
			request.put("t_lat",  MoneyUtil.formatDecimal(lat, 7));
			
			request.remove("t_request_dt");
			request.put("t_request_dt", now + "");

			request.remove("t_real_imei");
			request.put("t_real_imei", imei);

			request.remove("t_ua");
			request.put("t_ua", userAgent);

			request.remove("t_url");
			request.put("t_url", url);

			request.put("t_encoded_imei", encodeResult);
        }
        return encodeResult;
    }
    
    private static byte[] aesEncrypt(byte[] source, byte[] key, byte[] iv) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        // PKCS7 pads up to whole 16-byte blocks; e.g. 14 input bytes give 16 ciphertext bytes and
        // 32 hex characters.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        IvParameterSpec ivParam = new IvParameterSpec(iv);
        //加密
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParam);
        return cipher.doFinal(source);
    }
}
