/*
 * Checks that PreferenceStore shows the same values whatever context it is reached through, that
 * clearing falls back to defaults, and that StorageUtil's cache files can be read back by name or
 * full path until the directory is deleted. A missing file always reads as an empty string.
 */
package com.mz.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceStoreTest {

    @Test
    public void everyReaderSeesWhatLoginWrote() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // Written through the activity and read through the application, so the store holds one
        // set of values for both.
        PreferenceStore.getInstance(activity).putString("userName", "13800000000");
        PreferenceStore.getInstance(activity).putBoolean("isAutoClearCache", false);

        assertEquals("13800000000", PreferenceStore.getInstance(app).getString("userName", ""));
        assertFalse(PreferenceStore.getInstance(app).getBoolean("isAutoClearCache", true));
        // per-user cache keys
        assertEquals("13800000000", StorageUtil.getCachePrefix());

        // After clearPreferences, every read returns its default, through either context.
        StorageUtil.clearPreferences(app);
        assertEquals("", PreferenceStore.getInstance(activity).getString("userName", ""));
        assertTrue(PreferenceStore.getInstance(activity).getBoolean("isAutoClearCache", true));
    }

    @Test
    public void cachedTextIsReadBackByNameOrPath() {
        // cachePath is set before init, so the cache directory sits under the app's cache dir.
        StorageUtil.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        StorageUtil.init();
        StorageUtil.writeFile("[1,2]", "cache_category");
        assertEquals("[1,2]", StorageUtil.readFile("cache_category"));
        // getCachePath ends with a separator, since the full path here is built by plain
        // concatenation.
        assertEquals("[1,2]", StorageUtil.readFile(StorageUtil.getCachePath() + "cache_category"));
        assertEquals("", StorageUtil.readFile("cache_missing"));

        // Deleting the directory removes the file, which then reads as empty, not null.
        StorageUtil.deleteDir(StorageUtil.getCachePath());
        assertEquals("", StorageUtil.readFile("cache_category"));
    }
}
