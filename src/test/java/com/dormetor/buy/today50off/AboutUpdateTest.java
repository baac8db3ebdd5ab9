/*
 * Robolectric tests of the about screen and the app update flow, run against StandInServer. They
 * check what the version request sends, that the update dialog appears only for a newer version,
 * and that UpdateService saves the download in the app's external files folder before starting the
 * package installer. They also cover the Wi-Fi-only check from HomeActivity and the retry
 * notification left by a failed download. Each test starts the server and clears its records
 * first, so StandInServer.recorded sees only that test's requests.
 */
package com.dormetor.buy.today50off;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.dormetor.buy.today50off.service.UpdateService;
import com.dormetor.buy.today50off.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {

    /**
     * The extra UpdateService reads its download URL from; the tests read it off started-service
     * intents and the retry notification's intent.
     */
    private static final String EXTRA_URL = "com.dormetor.buy.today50off.service.extra.DOWNLOAD_URL";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps 立即更新 once the update dialog shows. */
    private static void tapUpdate() throws Exception {
        // ProgressDialog is an AlertDialog too, so it is excluded; otherwise the wait could return
        // the progress dialog before the update dialog shows.
        AlertDialog dialog = AppRun.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
        });
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as queuing UpdateService.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aboutOffersNewerVersionWhoseDownloadStartsInstaller() throws Exception {
        AppRun.startServer();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        WebView content = (WebView) about.findViewById(R.id.content_container);
        assertEquals("file:///android_asset/about.html", shadowOf(content).getLastLoadedUrl());
        assertEquals("com.dormetor.buy.today50off.ui.JsBridge",
                shadowOf(content).getJavascriptInterface("Today50Off").getClass().getName());
        TextView version = (TextView) about.findViewById(R.id.version);
        assertEquals("当前版本：v1.0.0", version.getText().toString());
        // Tapping the version starts the check. The progress dialog it opens must be hidden once
        // the answer leads to the update dialog.
        version.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        tapUpdate();
        assertFalse(progress.isShowing());
        // The first recorded version request shows what the about screen sends.
        JSONObject asked = StandInServer.recorded("version").getJSONObject(0);
        assertEquals("official", asked.getString("channel"));
        assertEquals("today50off_android", asked.getString("client"));
        assertEquals("https", asked.getString("scheme"));

        // The download targets external storage, so storage is marked mounted before the queued
        // UpdateService runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.runStartedServices();
        Intent install = AppRun.await(() -> shadowOf(app).getNextStartedActivity());
        File apk = new File(app.getExternalFilesDir(null), "Download/today50off.apk"); // the app's own, not the shared, folder
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The saved file must match, byte for byte, the stub under the stubs.dir system property
        // that the server serves.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("stubs.dir"), "data/download/today50off.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        // The progress notification is removed once the download completes.
        AppRun.await(() -> notifications().size() == 0);

        // a download sent without a content length still ends in the installer
        UpdateService.startUpdateApk(app, "http://update.example/download/today50off.apk?chunked");
        AppRun.runStartedServices();
        assertEquals(apk.getPath(), AppRun.await(() -> shadowOf(app).getNextStartedActivity()).getData().getPath());
        AppRun.await(() -> notifications().size() == 0);
    }

    @Test
    public void sameVersionIsNotNewerAndContactCopiesEmail() throws Exception {
        AppRun.startServer();
        // With the installed versionCode set to 2, the offered version is not newer, so a toast
        // replaces the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.version).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        AppRun.await(() -> "当前版本已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        // The latest alert dialog is still the progress dialog, which shows that no update dialog
        // was ever created.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // Tapping contact copies the mail address into the clipboard.
        about.findViewById(R.id.contact).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("contact@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void homeChecksForUpdateOnWifiOnly() throws Exception {
        AppRun.startServer();
        // This first home screen starts without Wi-Fi and must not ask for a version. The single
        // recorded request checked below shows that it did not.
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(HomeActivity.class).setup();
        tapUpdate();
        Intent service;
        // HomeActivity also starts other services, so started intents are skipped until the
        // UpdateService one.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(UpdateService.class.getName()));
        assertEquals("http://update.example/download/today50off.apk", service.getStringExtra(EXTRA_URL));
        JSONArray asked = StandInServer.recorded("version");
        assertEquals(1, asked.size());
        assertEquals("official", asked.getJSONObject(0).getString("channel"));
        // The home screen reports a different client value from the about screen's
        // today50off_android.
        assertEquals("app_android", asked.getJSONObject(0).getString("client"));
    }

    @Test
    public void emptyUrlStopsAndFailedDownloadLeavesRetryNotification() throws Exception {
        AppRun.startServer();
        String missing = "http://update.example/download/missing.apk";
        // An empty URL makes the service stop with no notification. The missing file makes it stop
        // and leaves exactly one notification, so the count below goes 0 and then 1.
        for (String url : new String[]{"", missing}) {
            UpdateService.startUpdateApk(app, url);
            // The service is built by hand rather than through AppRun.runStartedServices, so its
            // controller can be checked with isStoppedBySelf and then destroyed.
            ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            AppRun.await(() -> shadowOf(service.get()).isStoppedBySelf());
            assertEquals(url.isEmpty() ? 0 : 1, notifications().size());
            service.destroy();
        }
        // The notification is looked up by the id 314159.
        Notification retry = notifications().getNotification(314159);
        assertEquals("下载失败了，点击重新尝试", retry.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Its content intent carries the failed URL, so tapping it restarts the same download.
        assertEquals(missing, shadowOf(retry.contentIntent).getSavedIntent().getStringExtra(EXTRA_URL));
        // A failed download never starts the installer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
