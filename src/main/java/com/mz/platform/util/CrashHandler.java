/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it appends
 * device and app details and the stack trace chain to an in-memory log, writes that log to a new
 * file in the crash directory, and posts every file in that directory to the crash upload
 * endpoint. It then sleeps, deletes the directory and kills the process. init must run before any
 * crash, because it supplies the Context and preference store the other methods use and captures
 * the previous default handler.
 */
package com.mz.platform.util;

import android.content.Context;
import android.text.TextUtils;

import com.mz.mall.config.ApiUrls;
import com.mz.mall.main.MallApplication;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;
	// CrashHandler实例
	private static CrashHandler instance = null;
	// 程序的Context对象
	private Context context;
	/**
	 * Device info is appended first and stack traces after it; nothing in this class clears the
	 * buffer, so each file written holds everything appended so far.
	 */
	private StringBuffer crashLog = new StringBuffer();
	private PreferenceStore prefs;
	
	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** CrashHandler的非阻塞式单例方法 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}
	
	/**
	 * 初始化
	 * 
	 * @param context
	 *            ，也可以是应用中唯一的Activity
	 */
	public void init(Context context) {
		this.context = context;
		// The previous handler is read before this object is registered; in the other order the
		// saved handler would be this object itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.prefs= PreferenceStore.getInstance(this.context);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns true on every path, so the process is always ended here rather
		// than by the saved handler.
		if (handleException(ex) || defaultHandler == null) {
			try {
				// The 5-second pause comes before the crash directory is deleted, leaving the
				// posts made by uploadCrashFiles time to run.
				Thread.sleep(5000);
				File crashFile = new File(StorageUtil.getCrashDir());
				StorageUtil.deleteDir(crashFile.getPath());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// After the BaseActivity call, the process is killed by its own pid, with System.exit
			// as a second step.
			BaseActivity.clearExit();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} else {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return true;
		}
		// Order matters: the device header goes into crashLog before the traces, and the file must
		// be written before uploadCrashFiles lists the directory.
		collectDeviceInfo(context);
		saveCrashReport(ex);
		uploadCrashFiles();

		return true;
	}

	private void uploadCrashFiles() {
		// If the crash directory path is still empty, the application's getSdcardpath is called
		// first; the cast requires the application object to be a MallApplication.
		if (TextUtils.isEmpty(StorageUtil.getCrashDir())) {
			MallApplication app = (MallApplication) context
					.getApplicationContext();
			app.getSdcardpath();
		}

		File file = new File(StorageUtil.getCrashDir());
		File[] files = file.listFiles();
		// listFiles returns null when the path is not a readable directory, so nothing is posted.
		// Every file found is posted, including reports left from earlier runs.
		if (files != null && files.length > 0) {
			String mobileNum = prefs.getString("userName", "");
			for (File fff : files) {
				this.uploadFile(mobileNum, fff);
			}
		}
	}

	private void uploadFile(String mobileNum, File file) {
		if (!file.exists() || !file.isFile()) {
			return;
		}
		try {
			RequestParams param = new RequestParams();
			param.addFile("", file);
			// The file name and stored user name travel in the query string; the file itself is
			// attached under an empty field name.
			String url = 	ApiUrls.crashUploadUrl + "?platform=1&fileName="+file.getName()+"&phone="+mobileNum;
			
			NetworkClient.getInstance(this.context).post(url, param, new ApiHandler<JSONObject>(this.context) {
				@Override
				public void onSuccess(JSONObject object) {
					Logger.d("CrashHandler", object.toString());
				}
				
				@Override
				public void onError2(int errorCode, String errodDesc) {
					Logger.d("CrashHandler", errodDesc);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回文件名称,便于将文件传送到服务器
	 */
	private String saveCrashReport(Throwable ex) {
		StringWriter info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Walks the cause chain and prints each cause as its own trace after the main one.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		// 导致闪退的具体错误信息
		crashLog.append("\n" + result);
		// 保存文件
		String fileName = "";
		try {
			long timestamp = System.currentTimeMillis();
			if (TextUtils.isEmpty(StorageUtil.getCrashDir())) {
				MallApplication app = (MallApplication) context
						.getApplicationContext();
				app.getSdcardpath();
			}

			// The name is "<userName>-<currentTimeMillis>.cr", so with no stored user name the
			// file name begins with "-".
			fileName = StorageUtil.getCrashDir() + File.separator + prefs.getString("userName", "") + "-" + timestamp
					+ ".cr";
			StorageUtil.writeFile(crashLog.toString(), fileName);
		} catch (Exception e) {
			Logger.d("CrashHandler",
					"an error occured while writing report file..." + fileName,
					e);
			// On a write failure the name becomes null; handleException ignores the returned
			// value.
			fileName = null;
		}
		return fileName;
	}

	/**
	 * 收集设备信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		// Each entry is "KEY:value" on its own line; PHONE_NUM takes the stored user name.
		String userName = prefs.getString("userName", "");
		// 收集的相关信息包括手机信息 ，App相关信息，及导致闪退的内容和具体错误行信息。
		crashLog.append("PHONE_NUM" + ":" + userName);
		crashLog.append("\nAVAIL_MEMORY" + ":"
				+ DeviceInfo.getAvailMemory(this.context));
		crashLog.append("\nPHONE_NAME" + ":" + DeviceInfo.getBrand());
		crashLog.append("\nPHONE_TYPE" + ":" + DeviceInfo.getModel());
		crashLog.append("\nPHONE_SYSTEM" + ":" + DeviceInfo.getOsVersion());
		crashLog.append("\nVERSION_NAME" + ":"
				+ AppInfoUtil.getVersionName(this.context));
		crashLog.append("\nVERSION_CODE" + ":"
				+ AppInfoUtil.getVersionCode(this.context));
	}
}
