/*
 * Downloads and installs a newer APK from a given URL. startUpdate first requires a mounted
 * external card with more than 10 MB free and removes any earlier copy. It then either enqueues
 * the file with DownloadManager to pba/pba.apk on external storage or, on GINGERBREAD and older,
 * opens the URL with ACTION_VIEW. A receiver registered at enqueue time waits for completion and
 * installs the file only when its package name and signing certificates match the running app. The
 * caller owns that receiver and must call unregisterReceiver when done.
 */
package com.jalsaria.cosmetics.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.StorageUtil;
import com.jalsaria.cosmetics.util.Toaster;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadUpdater {
    private static final String TAG = DownloadUpdater.class.getSimpleName();

    private Context context;

    private String apkUrl;

    private DownloadManager downloadManager;
    private DownloadQuery queryHelper;
    private DownloadCompleteReceiver receiver;
    /**
     * Id returned by enqueue; the receiver ignores completion broadcasts for any other id.
     */
    private long downloadId;

    private int sdkVersion;

    public DownloadUpdater(Context context, String apkUrl) {
        this.context = context;
        this.apkUrl = apkUrl;

        readSdkVersion();
    }

    public void startUpdate() {
        if (isSdCardReady() && hasEnoughSpace()) {
            Toaster.showToast("开始下载");
            deleteOldApk();
            // GINGERBREAD is API 9, so the DownloadManager path is taken from API 10 up.
            if (sdkVersion > Build.VERSION_CODES.GINGERBREAD) {
                startDownload();
            } else {
                // Older platforms hand the download over to another app
                Uri uri = Uri.parse(apkUrl);
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(downloadIntent);
            }
        }
    }

    private void readSdkVersion() {
        sdkVersion = android.os.Build.VERSION.SDK_INT;
    }

    private boolean isSdCardReady() {
        if (StorageUtil.isSdCardMounted()) {
            return true;
        } else {
            Toaster.showToast("SD卡不存在,或者已挂载\n下载失败");
            return false;
        }
    }

    /**
     * The figure checked is the card's free space (block size times available blocks).
     */
    private boolean hasEnoughSpace() {
        long size = getSdCardFreeMb();
        Logger.debug(TAG, "SD free = " + size);
        // The threshold is strict and the value is truncated to whole MB: 10.9 MB free gives 10,
        // and the download is refused.
        if (size > 10) {
            return true;
        } else {
            Toaster.showToast("SD卡容量不足\n下载失败");
            return false;
        }
    }

    /**
     * Returns whole free MB, or 0 when the directory is null. Example: 4096-byte blocks times
     * 2,621,440 available blocks = 10,737,418,240 bytes, which gives 10240 MB. Both factors are
     * long, so the product is computed in long.
     */
    private long getSdCardFreeMb() {
        File file = Environment.getExternalStorageDirectory();
        long blockSize = 0;
        long blockCount = 0;
        long capacity = 0;
        if (file != null) {
            StatFs fs = new StatFs(file.getPath());
            blockSize = fs.getBlockSize();
            blockCount = fs.getAvailableBlocks();
            capacity = blockSize * blockCount / 1024 / 1024;
        }
        return capacity;
    }

    @SuppressLint("NewApi")
    private void startDownload() {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        queryHelper = new DownloadQuery(downloadManager);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        // This path must match the ones built in deleteOldApk and in the receiver, since all three
        // refer to pba/pba.apk under external storage.
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pba/pba.apk")));
        request.setTitle("美狸");
        request.setDescription("正在下载");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The notification stays visible after completion, while the download is hidden from the
        // system Downloads UI.
        request.setVisibleInDownloadsUi(false);

        downloadId = downloadManager.enqueue(request);

        // Only this path registers a receiver; the ACTION_VIEW fallback registers none, and
        // unregisterReceiver then does nothing.
        registerReceiver();
    }

    @SuppressLint("InlinedApi")
    private void registerReceiver() {
        receiver = new DownloadCompleteReceiver();
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * The owner must call this before its context goes away, because the receiver is registered on
     * that context. If no download was started, it does nothing.
     */
    public void unregisterReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public static boolean installApk(Context context, String apkPath) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(apkPath);
        // The file must exist, be a regular file and be non-empty; otherwise nothing is started
        // and false is returned.
        if (apkFile != null && apkFile.length() > 0 && apkFile.exists() && apkFile.isFile()) {
            installIntent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            // NEW_TASK is required to start an activity from a non-Activity context, such as the
            // one a broadcast receiver is given.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
            return true;
        } else {
            return false;
        }
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {

        @SuppressLint("InlinedApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Completion broadcasts for other downloads are skipped.
            if (id == downloadId) {
                int status = queryHelper.getStatus(downloadId);
                // Failed downloads also send the completion broadcast, so the status is checked
                // before installing.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String apkPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator)
                            .append("pba").append(File.separator).append("pba.apk").toString();
                    if (hasMatchingSignature(context, apkPath)) {
                        installApk(context, apkPath);
                    }

                }
            }
        }

    }

    /**
     * Returns true only when the archive parses, declares this app's package name and has a signer
     * set equal to the installed app's. Signatures are compared as sets, so their order does not
     * matter, and a missing package yields false.
     */
    private static boolean hasMatchingSignature(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void deleteOldApk() {
        String downPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("pba")
                .append(File.separator).append("pba.apk").toString();
        Logger.info(TAG, "---the down url== " + downPath);
        File file = new File(downPath);
        if (file.exists()) {
            file.delete();
        }
    }
}
