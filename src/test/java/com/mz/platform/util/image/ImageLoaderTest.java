/*
 * Runs ImageLoader under Robolectric against a loopback HttpServer that serves a 4x4 PNG at
 * /logo.png and a 404 with no body at /missing.png. The hits counter records how many times the
 * image was actually downloaded. Each test asks the loader to display a URL in an ImageView, then
 * polls with awaitImage, which idles the main looper until the view's drawable changes. The first
 * test checks that a second display of the same URL shows a bitmap at once with no second
 * download. The second test checks that the loading placeholder is replaced by the failure
 * placeholder.
 */
package com.mz.platform.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.mz.mall.R;
import com.mz.platform.util.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {
    private HttpServer server;
    /**
     * The cache test expects exactly one request after two displays of the same URL.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StorageUtil.cachePath = app.getCacheDir().getAbsolutePath();
        StorageUtil.init();
        // The PNG is encoded by Robolectric's Bitmap, so the bytes served are ones that can be
        // decoded again.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            hits.incrementAndGet();
            // The exact body length is declared, so the client reads a complete PNG.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.png", exchange -> {
            // A length of -1 sends the 404 with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls for up to 5 seconds and returns once the drawable is no longer the same object as
     * loading. On timeout it returns quietly, and the caller's next assertion reports the failure.
     */
    private void awaitImage(ImageView view, Object loading) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            // Runs what has been posted to the main looper, so main-thread callbacks queued in the
            // meantime run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() != loading) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void webImageIsShownThenServedFromCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
        ImageLoader loader = ImageLoader.getInstance(app);

        ImageView first = new ImageView(app);
        loader.displayImage(url, first);
        // The drawable at the time of the call, a placeholder or null, is the baseline that
        // awaitImage waits to see replaced.
        awaitImage(first, first.getDrawable());
        assertTrue(first.getDrawable() instanceof BitmapDrawable);

        ImageView second = new ImageView(app);
        // There is no wait here, so the bitmap must be set synchronously from the loader's cache.
        loader.displayImage(url, second);
        assertNotNull(((BitmapDrawable) second.getDrawable()).getBitmap());
        // Still 1, which shows the second display did not go back to the server.
        assertEquals(1, hits.get());
    }

    @Test
    public void failedImageShowsTheFailurePlaceholder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png";
        ImageView view = new ImageView(app);
        ImageLoader.getInstance(app).displayImage(url, view);
        // The loading placeholder must already be in place right after displayImage returns.
        assertEquals(R.drawable.image_loading, shadowOf(view.getDrawable()).getCreatedFromResId());
        awaitImage(view, view.getDrawable());
        assertEquals(R.drawable.image_failed, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
