/*
 * Process-wide startup. onCreate resolves storage paths, starts the map SDK, sets
 * AppState.deviceId, initializes the cookie store and crash handler, then reads a distribution
 * channel from the package (default "1") and passes it to both statistics SDKs. beginLocation is
 * shared by both activities to start a location lookup and report.
 */
package com.mz.mall.main;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;

import com.baidu.mapapi.SDKInitializer;
import com.mz.mall.config.AppState;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.util.NetworkUtil;
import com.mz.platform.util.CrashHandler;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.session.CookieManager2;
import com.tencent.stat.StatConfig;
import com.tendcloud.tenddata.TCAgent;

public class MallApplication extends Application {
	
	public static final String TD_APP_ID = "YOUR_TALKINGDATA_APP_ID";
	/**
	 * Starts as "1" and is replaced in onCreate by the channel read from the package.
	 */
	public static String CHANNEL = "1";

	@Override
	public void onCreate() {
		super.onCreate();
		ResUtil.init(this.getResources());
		getSdcardpath();
		SDKInitializer.initialize(this);
		// Set here, before any activity uses it as a preference key prefix.
		AppState.deviceId = NetworkUtil.getUuid(this);
		CookieManager2.getInstance().init();
		initCrash();
		String value = ApkTrailerReader.getChannelOrDefault(this, "com.mz.mall", "1");
		CHANNEL = value;
		StatConfig.setInstallChannel(value);
		// 应用渠道统计
		TCAgent.LOG_ON = false;
		TCAgent.init(this, TD_APP_ID, value);
		TCAgent.setReportUncaughtExceptions(true);

	}
	 
	public void initCrash() {
		CrashHandler.getInstance().init(this);
	}
	
	public void beginLocation() {
		ApiHelper.locateAndReport(getApplicationContext(), (Handler) null);
	}
	
	/**
	 * Calls the hidden StorageManager.getVolumePaths through reflection; any failure is caught and
	 * the existing rootPath is kept. cachePath is set to the internal cache directory, then
	 * StorageUtil.init runs, either way.
	 */
	@SuppressLint("InlinedApi")
	public void getSdcardpath(){
		StorageManager storageManager = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
		try{
			String[] volumes = (String[])storageManager.getClass()
			          .getMethod("getVolumePaths", new Class[0])
			          .invoke(storageManager, new Object[0]);
			if(volumes!=null&&volumes.length!=0){
				for(int i=0;i<volumes.length;i++){	
					if(!StorageUtil.rootPath.equals(volumes[i].trim())){
						// A volume path replaces rootPath only while external storage reports
						// MEDIA_REMOVED.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)){
							StorageUtil.rootPath = volumes[i].trim();
						}
					}
				}

			}				
		}catch(Throwable ex) {
		   ex.printStackTrace();
		}
		StorageUtil.cachePath = getCacheDir().getAbsolutePath();
		StorageUtil.init();
	}
}
