/*
 * Reads data appended after an APK's end by walking backwards from the last byte. The file must
 * end with the ASCII marker MCPT, preceded by a two-byte little-endian length and a version
 * string; readTrailer parses that tail and passes the version's offset to decodeTrailer. For
 * version 1.1, decodeTrailer then reads an encryption flag, a length and the content before it,
 * decrypting with DES when the flag is set and a key is given.
 */
package com.mz.mall.main;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ApkTrailerReader {

    /**
     * Fixed IV for DES/CBC; decryption needs the same IV that encrypted the content.
     */
    private static final byte[] iv = {0x1, 0x3, 0x1, 0x4, 0x5, 0x2, 0x0, 0x1};

    /**
     * @param key DES的KEY
     * @return APK渠道附加的内容
     */
    private static byte[] decodeTrailer(File file, String key) throws Exception {
        byte[] mcpt = new String("MCPT").getBytes("UTF-8");
        byte[] buf = new byte[mcpt.length];

        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
        Object[] info = readTrailer(raf);
        long trailerStart = (Long) info[0];
        String version = (String) info[1];

        byte[] content = null;

        // Other versions, or a missing marker, leave content null, so readTrailerText returns
        // null.
        if ("1.1".equals(version)) {// 目前只支持1.1版本
            // 读ENC(1有加密)
            byte[] enc = new byte[1];
            // Example: with the version at offset 91, the flag is at 90, the length at 88-89 and
            // 20 bytes of content at 68-87.
            long pos = trailerStart - enc.length;
            readAt(raf, pos, enc);
            boolean isEnc = enc[0] == 0x1;

            // 读长度Len(2)
            byte[] len = new byte[2];
            pos -= len.length;
            readAt(raf, pos, len);
            int l = readShortLE(len, 0);

            // 读内容CHL
            content = new byte[l];
            pos -= l;
            readAt(raf, pos, content);

            // 解密
            if (isEnc && key != null && key.length() > 0) {
                content = decryptDes(key, content);
            }
        }

            return content;
        } finally {
            raf.close();
        }
    }

    private static Object[] readTrailer(RandomAccessFile raf) throws IOException {
        byte[] mcpt = new String("MCPT").getBytes("UTF-8");
        byte[] buf = new byte[mcpt.length]; // 读到的文件末尾标记

        String version = null;

        // Example: in a 100-byte file the marker is at 96-99; a length of 3 at 94-95 puts the
        // version at 91-93, so 91 is returned.
        long pos = raf.length() - mcpt.length;
        readAt(raf, pos, buf);

        if (Arrays.equals(buf, mcpt)) {
            byte[] len = new byte[2];
            pos -= len.length;

            readAt(raf, pos, len);
            int l = readShortLE(len, 0);

            pos -= l;
            byte[] ver = new byte[l];
            readAt(raf, pos, ver);

            version = new String(ver, "UTF-8");
        }

        // Without the marker, pos is the marker offset and version is null.
        return new Object[]{pos, version};
    }

    private static void readAt(RandomAccessFile raf, long pos, byte[] buf) throws IOException {
        raf.seek(pos);
        raf.readFully(buf);
    }

    /**
     * @description 获取在APK后放入的数据
     * @param key 对该数据的加解密密钥，没有加密则传null
     */
    public static String readTrailerText(File file, String key) {
        String result = null;

        // Any failure, including I/O, a bad key or padding, or null content, yields null.
        try {
            result = new String(decodeTrailer(file, key), "UTF-8");
        } catch (Exception e) {
            // ignore
        }
        return result;

    }

    /**
     * @description 执行 context.getPackageCodePath() 反射
     * @param defaultValue 获取不到 trailer 返回的渠道号默认值
     * @return 渠道号
     */
    public static String getChannelOrDefault(Object o, String key, String defaultValue) {
        String packageCodePath = getPackageCodePath(o);
        File file = new File(packageCodePath);
        String channelStr = ApkTrailerReader.readTrailerText(file, key);
        if (channelStr == null || channelStr.length() == 0) {
            channelStr = defaultValue;
        }
        return channelStr;
    }

    /**
     * Calls a public no-argument getPackageCodePath, as an Android Context has; any failure yields
     * null.
     */
    private static String getPackageCodePath(Object context) {
        String packageCodePath = null;
        try {
            Method method = context.getClass().getMethod("getPackageCodePath");
            packageCodePath = (String) method.invoke(context);
        } catch (Exception e) {
            // ignore
        }
        return packageCodePath;
    }

    private static byte[] decryptDes(String key, byte[] buf) throws Exception {
        return desCipher(Cipher.DECRYPT_MODE, key, buf);
    }

    private static byte[] desCipher(int opmode, String key, byte[] buf) throws Exception {
        // DESKeySpec uses the first 8 bytes of the UTF-8 key and rejects shorter keys.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(ApkTrailerReader.iv);
        cipher.init(opmode, secretKey, iv);
        return cipher.doFinal(buf);
    }

    /**
     * Little-endian format 2个字节，低位在前：高位<<8+低位
     */
    private static short readShortLE(byte[] b, int off) {
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.order(ByteOrder.LITTLE_ENDIAN);
        bbuf.put(b[off]);
        bbuf.put(b[off + 1]);
        return bbuf.getShort(0);
    }
}
