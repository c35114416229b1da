/*
 * Checks that a crash writes one report file named after the stored user and that its text reaches
 * the test backend. The handler's private handleException is run directly, and the upload, which
 * finishes later, is polled for by file name.
 */
package com.mz.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6: a crash. The installed handler ends the process after its work (killProcess, System.exit), which would end
 * the test JVM, so its work is run through its own handleException: the report file is written and the crash files
 * are uploaded to crashUploadUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void aCrashWritesItsReportAndUploadsTheReportFiles() throws Exception {
		TestBackend.start();
		// Shows that the handler is installed as the default handler by the time the app is up.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// The report's name and first line take the stored userName, so it is set before the
		// crash.
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("userName", "13800000001");
		// Old reports are removed so exactly one file exists afterwards; listFiles gives null when
		// the directory is missing.
		File[] old = new File(StorageUtil.getCrashDir()).listFiles();
		if (old != null)
			for (File f : old)
				f.delete();

		// handleException is private, so it is reached by reflection.
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		handle.invoke(CrashHandler.getInstance(), new IllegalStateException("boom", new ArithmeticException("zero")));

		File[] reports = new File(StorageUtil.getCrashDir()).listFiles();
		assertEquals(1, reports.length);
		assertTrue(reports[0].getName().matches("13800000001-\\d+\\.cr"));
		JsonObject uploaded = null;
		// Up to 20 settle rounds are run, each followed by a search of the backend's crashReports
		// for this file name, until the upload shows up.
		for (int i = 0; i < 20 && uploaded == null; i++) {
			Screens.settle();
			for (JsonElement r : TestBackend.start().state().getAsJsonArray("crashReports"))
				if (reports[0].getName().equals(r.getAsJsonObject().get("fileName").getAsString()))
					uploaded = r.getAsJsonObject();
		}
		assertNotNull(uploaded);
		assertEquals("13800000001", uploaded.get("phone").getAsString());
		String content = uploaded.get("content").getAsString();
		assertTrue(content, content.startsWith("PHONE_NUM:13800000001"));
		// The text holds both the exception and its cause.
		assertTrue(content, content.contains("java.lang.IllegalStateException: boom") && content.contains("java.lang.ArithmeticException: zero"));
	}
}
