/*
 * Checks the update path from the about page: a confirmed update starts DownloadService with the
 * package URL, and the service queues one DownloadManager request. On the completion broadcast the
 * app opens the installer only when the downloaded archive carries the installed app's signature.
 * The test stands in for the system downloader by fetching the file itself and marking the request
 * successful. A second test checks that the WeChat callback screen is exported in the manifest and
 * finishes as soon as it is set up.
 */
package com.mz.mall.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.mine.about.AboutAcitivity;
import com.mz.mall.wxapi.WXEntryActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The update: asked from the about page, downloaded from the URL it names, installed only when signed as the app;
 * and the WeChat callback screen the share stand-in names.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

	@Test
	public void updateIsDownloadedAndInstalledOnlyWhenSignedAsTheApp() throws Exception {
		TestBackend.start();
		Activity about = Robolectric.buildActivity(AboutAcitivity.class).setup().get();
		Screens.settle();
		// Asks for an update; the answer comes as a dialog whose positive button starts the
		// download service.
		about.findViewById(R.id.ae).performClick();
		Screens.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		Intent start = Shadows.shadowOf(about).getNextStartedService();
		String url = start.getStringExtra("downloadUrl");
		assertEquals(TestBackend.start().baseUrl() + "download/mall-1.3.1.apk", url);

		// The service is run by hand with the intent the about page sent, since Robolectric only
		// records started services.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(url, Shadows.shadowOf(request).getUri().toString());
		// ShadowToast keeps the latest toast; the service is expected to show the el string once
		// the request is queued.
		assertEquals(app.getString(R.string.el), ShadowToast.getTextOfLatestToast());

		// the system's downloader fetches the package to the destination the service asked for
		File apk = new File(Shadows.shadowOf(request).getDestination().getPath());
		// mkdirs creates the destination folder, which nothing else makes in the test file system.
		apk.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Shadows.shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Signature own = new Signature("0a0b0c");
		// Gives the installed app one signature; the archives below are then signed either
		// differently or the same.
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { own };

		// First the archive carries a different signature, so the completion broadcast must start
		// no activity.
		Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), signedWith(new Signature("0d0e0f")));
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		Screens.settle();
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());

		// Same file, now signed as the app: the second broadcast must open the package installer
		// on the apk path.
		Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), signedWith(own));
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		Screens.settle();
		Intent install = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void weChatCallbackScreenIsDeclaredOpenToWeChat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityInfo entry = app.getPackageManager().getActivityInfo(
				new ComponentName(app.getPackageName(), "com.mz.mall.wxapi.WXEntryActivity"), 0);
		assertTrue(entry.exported);
		// The screen is expected to finish right away during setup.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}

	/**
	 * Builds the archive info the package manager returns for the apk: a package name and a single
	 * signature.
	 */
	private static PackageInfo signedWith(Signature signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.mz.mall";
		info.signatures = new Signature[] { signature };
		return info;
	}
}
