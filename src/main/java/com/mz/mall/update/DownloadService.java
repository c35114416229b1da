/*
 * Downloads the URL given in the start intent's "downloadUrl" extra through the system
 * DownloadManager. When the tracked download finishes successfully, it opens the package installer
 * on the file, but only if the downloaded APK carries the same signatures as this app. onCreate
 * registers the completion receiver and onDestroy unregisters it, so the service must be started
 * before a download ends. downloadId holds only the latest enqueued download, so a second start
 * replaces the id that onDownloadComplete queries.
 */
package com.mz.mall.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mz.mall.R;
import com.mz.platform.util.ToastUtil;

import java.util.Arrays;

/**
 * 下载服务
 */
public class DownloadService extends Service {
    private DownloadManager downloadManager;
    /**
     * Zero until startDownload runs; it is then overwritten by each enqueue.
     */
    private long downloadId;
    // 添加对广播的监听
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast arrives for any download that ends; onDownloadComplete
            // narrows it to downloadId by querying.
            onDownloadComplete();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        downloadManager = (DownloadManager) getSystemService(android.content.Context.DOWNLOAD_SERVICE);

        // 注册广播监听下载完成状态
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart of the service, starts nothing and leaves the
        // service running.
        if (intent != null) {
            String url = intent.getStringExtra("downloadUrl");
            if (TextUtils.isEmpty(url)) {
                // An empty or missing URL stops the service without enqueuing anything.
                stopSelf();
            } else {
                startDownload(url);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    private void startDownload(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 不允许漫游状态下的下载
        request.setAllowedOverRoaming(false);
        // 设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Null when the URL has no extension MimeTypeMap recognises, for example a URL ending in
        // "/get?id=3".
        String mimeString = mimeTypeMap
                .getMimeTypeFromExtension(MimeTypeMap
                        .getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        // 在通知栏中显示，默认就是显示的
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);

        // 外部存储 Download 目录下的 mz 目录（API 29 起只接受标准目录）
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "mz" + url.substring(url.lastIndexOf("/"), url.length()));
        request.setTitle(getString(R.string.m));
        downloadId = downloadManager.enqueue(request);

        ToastUtil.show(this, R.string.el);
    }

    public void onDownloadComplete() {
        DownloadManager.Query query = new DownloadManager.Query();
        // Filtering by downloadId ignores completion broadcasts for other downloads and for
        // earlier downloads of this service.
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // moveToFirst is false when the id is no longer known to DownloadManager; then nothing is
        // installed.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    String pathname = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (hasSameSignature(pathname)) {
                        installApk(pathname);
                    }
                    break;
                // Failed, paused and pending statuses are ignored, so no install is attempted for
                // them.
                default:
                    break;
            }
        }
        c.close();
    }

    /**
     * Returns true only when the archive parses, has at least one signature, and its signature
     * array equals this app's element by element in the same order. Any null or missing step
     * returns false.
     */
    private boolean hasSameSignature(String pathname) {
        if (pathname == null) {
            return false;
        }
        String path = Uri.parse(pathname).getPath();
        if (path == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals uses Signature.equals, which compares the signature bytes, so the
            // arrays must match in both length and order.
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(String pathname) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 由非 activity 开启的 intent 需要添加此 flag
        intent.setDataAndType(Uri.parse(pathname), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
