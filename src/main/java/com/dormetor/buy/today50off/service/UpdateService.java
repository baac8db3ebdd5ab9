/*
 * Downloads an update APK on an IntentService worker thread, shows its progress in an ongoing
 * notification and opens the system installer when the copy completes. onHandleIntent opens the
 * connection and hands the stream to downloadApk, which picks external or internal storage and
 * copies through copyStream, and copyStream drives showProgress. The static isDownloading flag is
 * raised in onStartCommand and lowered in onDestroy. Completion is marked by showProgress(100)
 * replacing the notification flags. onDestroy treats a notification still flagged ongoing as a
 * failed download, deletes the partial file and posts a notice that resends the same URL to this
 * service.
 */
package com.dormetor.buy.today50off.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.util.AppLauncher;
import com.dormetor.buy.today50off.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * 下载更新APK更新的服务
 */
public class UpdateService extends IntentService {

    private static final String EXTRA_DOWNLOAD_URL = "com.dormetor.buy.today50off.service.extra.DOWNLOAD_URL";

    // 异步任务正在执行
    public static boolean isDownloading = false;

    // 日志标签
    private final String logTag = "update";

    // 连接超时时间
    private final int connectTimeout = 30 * 1000;

    // 请求超时时间
    private final int readTimeout = 30 * 60 * 1000;

    // 下载保存到外部存储的文件夹名
    private final String downloadDirName = "Download";

    //下载保存到外部存储的的文件名
    private final String apkFileName = "today50off.apk";

    /**
     * A single fixed id, so the start, progress, completion and failure notifications all replace
     * one another.
     */
    private final int notificationId = 314159;

    // 下载后的文件
    private File apkFile;
    private NotificationManager notificationManager;
    /**
     * Set by showStartNotification and updated by showProgress; onDestroy reads its flags to tell
     * whether the download finished.
     */
    private Notification notification;
    /**
     * Kept after onHandleIntent so the failure notification can resend the same URL.
     */
    private String downloadUrl;

    /**
     * 必须定义一个空的构造函数
     */
    public UpdateService() {
        super("UpdateService");
    }

    /**
     * 启动更新服务
     */
    public static void startUpdateApk(Context context, String updateUrl) {
        // IntentService handles intents one at a time, so a second call while a download runs
        // queues another download after it.
        context.startService(createDownloadIntent(context, updateUrl));
    }

    /**
     * 创建相应的Intent
     */
    private static Intent createDownloadIntent(Context context, String updateUrl) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(EXTRA_DOWNLOAD_URL, updateUrl);
        return intent;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        AppUtils.showLog(logTag, "onHandleIntent");
        // 获得下载链接
        downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        // An empty URL stops the service before any notification exists, so onDestroy posts no
        // failure notice for it.
        if (TextUtils.isEmpty(downloadUrl)) {
            AppUtils.showErrorLog("updateUrl null");
            // 当下载URL为空时，直接结束Service，不进行下一步操作
            stopSelf();
        } else {
            AppUtils.showLog(logTag, downloadUrl);
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                // The notification is posted first, so any later failure, including a malformed
                // URL or a non-200 status, leaves it flagged ongoing and onDestroy reports the
                // failure.
                showStartNotification();
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(connectTimeout);
                // Connecting may take 30 seconds, and any single blocking read may wait up to 30
                // minutes.
                conn.setReadTimeout(readTimeout);
                // 设置不进行返回包的Content-Encoding压缩
                conn.setRequestProperty("Accept-Encoding", "identity");
                int statusCode = conn.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    in = conn.getInputStream();
                    // getContentLength returns -1 when the server sends no length. Asking for the
                    // identity encoding above keeps the reported length equal to the bytes read,
                    // and copyStream treats a non-positive size as unknown.
                    long fileSize = conn.getContentLength();
                    downloadApk(in, fileSize);
                } else {
                    AppUtils.showErrorLog(logTag, "statusCode: " + statusCode);
                }
            } catch (Exception e) {
                AppUtils.showErrorLog(e);
            } finally {
                // copyStream also closes the stream; closing it here covers failures that happen
                // before copyStream runs.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    AppUtils.showErrorLog(e);
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }


    /**
     * 从网络获取到数据之后保存在本地并进行安装
     */
    private void downloadApk(InputStream in, long fileSize) throws java.io.IOException {
        // 判断SD卡状态
        String sdcard = Environment.getExternalStorageState();
        // 获取内部存储的目录
        File loc = getDir("apk", Context.MODE_WORLD_READABLE);
        // External storage is preferred: the file goes into Download under the app's external
        // files directory, replacing any earlier copy. The app's private apk directory is used
        // only when external storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(sdcard)) { // 判断SD卡是否存在外置内存
            // 安装文件存储在外置内存中
            AppUtils.showLog(logTag, "安装文件保存至ExternalStorage");
            File sdCardDir = new File(getExternalFilesDir(null), downloadDirName);
            if (!sdCardDir.exists()) {
                sdCardDir.mkdirs();
            }
            apkFile = new File(sdCardDir, apkFileName);
            if (apkFile.exists()) {
                apkFile.delete();
            }
            // copyStream closes this FileOutputStream along with the input.
            copyStream(in, new FileOutputStream(apkFile), fileSize);
        } else if (loc != null && loc.exists()) {
            // 安装文件存储在内部存储的目录中
            AppUtils.showLog(logTag, "安装文件保存至CacheDir");
            try {
                apkFile = new File(loc, apkFileName);
                if (apkFile.exists())
                    apkFile.delete();
                copyStream(in, new FileOutputStream(apkFile), fileSize);
                // chmod 644 gives other users read access to the file in the private directory. A
                // failure to start the process is ignored, and the process is not waited for.
                String[] cmdArray = new String[]{"chmod", "644", apkFile.getPath()};
                ProcessBuilder builder = new ProcessBuilder(cmdArray);
                try {
                    builder.start();
                } catch (IOException ignored) {
                }
            } catch (Exception e) {
                // Errors on the internal path are logged and not rethrown, so onHandleIntent never
                // sees them; if 100% was not reached, the ongoing flag makes onDestroy report a
                // failure.
                AppUtils.showErrorLog(logTag, "保存至getCacheDir出错： " + e.toString());
            }
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdcard)) {
            // When no storage can be used, nothing is written; the notification stays ongoing and
            // onDestroy reports the download as failed.
            AppUtils.showErrorLog(logTag, "SD卡只读");
        } else {
            AppUtils.showErrorLog(logTag, "手机没有SD卡");
        }
    }

    /**
     * 文件复制
     */
    private void copyStream(InputStream in, OutputStream out, long totalSize)
            throws IOException {
        // Reads 4096-byte chunks, and progress is sum * 100 / totalSize computed in long. For
        // example, with totalSize 1,000,000 the first chunk gives 0 (an update, with the next
        // threshold at 2), and the fifth chunk, at 20,480 bytes, gives 2 and the next update.
        byte[] buf = new byte[4096];
        int len = 0;
        int sum = 0;
        int nextProgress = 0;
        final int progressDelta = 2;
        try {
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                int progress = totalSize > 0 ? (int) (sum * 100L / totalSize) : 0;
                // nextProgress rises by only 2 per update, so a jump of several percent triggers
                // an update on each following chunk until it catches up. With an exact size, the
                // last chunk yields 100.
                if (progress >= nextProgress) {
                    nextProgress += progressDelta;
                    showProgress(progress);
                }
            }
            // 没有文件长度时读完即完成
            if (totalSize <= 0 && sum > 0) {
                // With an unknown size, progress stays 0 during the copy and 100 is shown once at
                // the end, which also starts the installer; an empty body never reaches 100.
                showProgress(100);
            }
        } finally {
            // Both streams are closed even when a read or write throws.
            in.close();
            out.close();
        }
    }

    /**
     * 初始化通知
     */
    private void showStartNotification() {
        // The manager and notification are kept in fields so showProgress and onDestroy work on
        // this same notification.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String appName = getString(R.string.app_name);
        // 开始下载
        notification = new Notification(android.R.drawable.stat_sys_download, "开始下载" + appName, System.currentTimeMillis());

        // A custom layout shows a bar out of 100 starting at 0, plus percentage, title and
        // description text.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
        contentView.setProgressBar(R.id.progress_bar, 100, 0, false);
        contentView.setTextViewText(R.id.progress_text, "0%");
        contentView.setTextViewText(R.id.title, "开始下载应用程序");
        contentView.setTextViewText(R.id.description, appName + "更新");
        contentView.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);

        // 放置在"正在运行"栏目中
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;

        // Tapping the notification during the download opens the app's launcher activity.
        Intent intent = new Intent(this, AppLauncher.getLaunchActivityClass());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notificationId, notification);
    }


    /**
     * 根据当前的下载进度更新通知栏和进度条
     */
    private void showProgress(int progress) {
        // 下载title
        String appName = getString(R.string.app_name);
        // 描述信息
        String description = progress + "%";
        // 设置下载的进度
        notification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
        // 设置下载进度信息
        notification.contentView.setTextViewText(R.id.progress_text, description);
        // 设置标题信息
        if (progress == 0)
            notification.contentView.setTextViewText(R.id.title, "正在下载应用程序");

        // At 100 the notification becomes an install prompt. Its flags become FLAG_AUTO_CANCEL
        // alone, which lets a tap dismiss it and also tells onDestroy that the download succeeded.
        // The installer is also started directly, and the notification is then cancelled.
        if (progress == 100) {
            notification.contentView.setTextViewText(R.id.title, "下载完成,点击安装");
            // 设置更新后的图标
            notification.contentView.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download_done);
            notification.icon = android.R.drawable.stat_sys_download_done;
            notification.tickerText = appName + "下载完成,请安装";

            // The install intent points at the saved file through a file URI with the APK MIME
            // type.
            Uri uri = Uri.fromFile(apkFile);
            Intent show = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
            // context.
            show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            show.setDataAndType(uri, "application/vnd.android.package-archive");
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, show, 0);
            // 设置点击后即可更新
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.contentIntent = pendingIntent;
            notificationManager.notify(notificationId, notification);
            startActivity(show);
            notificationManager.cancel(notificationId);
        } else {
            // Below 100, the same notification is posted again with the new bar and text.
            notificationManager.notify(notificationId, notification);
        }

    }

    /**
     * 下载失败，提示信息
     */
    private void showFailureNotification(String failureMessage) {
        // 下载title
        String appName = getString(R.string.app_name);
        // The retry intent carries the same URL, so a tap restarts this service on it.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
        Intent intent = createDownloadIntent(this, downloadUrl);
        PendingIntent pendingIntent = PendingIntent.getService(
                getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A local Notification is built here, leaving the field unchanged; the shared id makes it
        // replace the progress notification.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_warning).setTicker(failureMessage)
                .setWhen(System.currentTimeMillis()).setContentTitle(appName)
                .setContentText(failureMessage).setContentIntent(pendingIntent).build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }


    @Override
    public void onDestroy() {
        // Cleared on every exit, whether the download succeeded, failed or was skipped.
        isDownloading = false;
        // Flags still equal to FLAG_ONGOING_EVENT mean showProgress never reached 100, so the
        // download counts as failed and the partial file is deleted.
        if (notificationManager != null && notification != null && (notification.flags == Notification.FLAG_ONGOING_EVENT)) {
            showFailureNotification("下载失败了，点击重新尝试");
            if (apkFile != null && apkFile.exists()) {
                apkFile.delete();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Raised when the start request arrives, so isDownloading is already true while the intent
        // waits in the queue or runs.
        isDownloading = true;
        return super.onStartCommand(intent, flags, startId);
    }
}
