/*
 * Unit tests for two parsers used at start, run without Robolectric. UpdateParser turns the update
 * envelope into an UpdateBean, and ApkTrailerReader reads a DES-encrypted text from the end of a
 * package file. The trailer test builds that file by hand in a temporary folder, so the layout
 * written here is the one the reader must accept.
 */
package com.mz.mall.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start's data: the update check's envelope and the channel trailer of the package. */
public class StartDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void updateEnvelopeGivesItsData() {
        // Only the Data object is mapped. An envelope without Data, or text that is not JSON,
        // gives null instead of throwing.
        UpdateBean bean = UpdateParser.parseUpdate(
                "{\"Code\":100,\"Desc\":\"\",\"Data\":{\"Downurl\":\"http://h/a.apk\",\"Content\":\"新版\",\"Status\":2}}");
        assertEquals("http://h/a.apk", bean.Downurl);
        assertEquals(2, bean.Status);
        assertNull(UpdateParser.parseUpdate("{\"Code\":100,\"Desc\":\"\"}"));
        assertNull(UpdateParser.parseUpdate("not json"));
    }

    @Test
    public void channelIsReadFromTheEncryptedTrailer() throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("com.mz.mall".getBytes("UTF-8"))),
                new IvParameterSpec(new byte[] {1, 3, 1, 4, 5, 2, 0, 1}));
        // Two bytes of plain text pad to one 8-byte DES block, so content.length is 8.
        byte[] content = cipher.doFinal("27".getBytes(StandardCharsets.UTF_8));
        // After the body, each block is followed by its length: content.length after the cipher
        // text, and 3 after the three bytes of "1.1". The text MCPT comes last.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("apk body".getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.write(new byte[] {(byte) content.length, 0, 1});
        out.write("1.1".getBytes(StandardCharsets.UTF_8));
        out.write(new byte[] {3, 0});
        out.write("MCPT".getBytes(StandardCharsets.UTF_8));
        File apk = folder.newFile("app.apk");
        try (FileOutputStream fos = new FileOutputStream(apk)) {
            fos.write(out.toByteArray());
        }
        assertEquals("27", ApkTrailerReader.readTrailerText(apk, "com.mz.mall"));

        // A file without the trailer gives null.
        File plain = folder.newFile("plain.apk");
        try (FileOutputStream fos = new FileOutputStream(plain)) {
            fos.write("no trailer here".getBytes(StandardCharsets.UTF_8));
        }
        assertNull(ApkTrailerReader.readTrailerText(plain, "com.mz.mall"));
    }
}
