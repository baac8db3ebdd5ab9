/*
 * Launch screen. On create it queries the launchers' favorites providers for a shortcut titled
 * with the app name, and broadcasts an install-shortcut request when none is found. It then starts
 * the tag-fetch service and requests the carousel list, whose reply goes to CarouselHandler
 * together with the request start time. goToHome opens HomeActivity and finishes this screen. Back
 * is ignored while the splash is showing.
 */
package com.dormetor.buy.today50off.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.service.ActionService;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.HttpClients;
import com.loopj.android.http.AsyncHttpClient;

import java.util.List;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Adds a shortcut only when none is found; the install intent also sets duplicate to
        // false.
        if (!hasShortcut()) {
            createShortcut();
        }

        ActionService.startActionGetTags(this);

        loadCarousel();
    }

    /**
     * Created on the main thread, so tasks posted to it run there.
     */
    Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tries the two stock launcher provider URIs, then any provider guarded by the launcher
     * READ_SETTINGS permission; the first positive query returns true. Any exception leaves the
     * result as found so far, normally false.
     */
    private boolean hasShortcut() {
        boolean exists = false;
        try {
            exists = queryShortcut("content://com.android.launcher2.settings/favorites?notify=true");
            if (exists) return true;

            exists = queryShortcut("content://com.android.launcher.settings/favorites?notify=true");
            if (exists) return true;

            //查找其他的
            String authority = findLauncherAuthority(this, "com.android.launcher.permission.READ_SETTINGS");
            if (!TextUtils.isEmpty(authority)) {
                exists = queryShortcut("content://" + authority + "/favorites?notify=true");
            }
        } catch (Exception e) {

        }
        return exists;
    }

    /**
     * Scans the providers of every installed package and returns the authority of the first one
     * whose read permission equals the given string. It returns null when nothing matches or the
     * permission is null. Order follows getInstalledPackages.
     */
    private String findLauncherAuthority(Context activity, String permission) {

        if (permission == null) {
            return null;
        }
        final PackageManager pkgMgr = activity.getPackageManager();
        List<PackageInfo> packages = pkgMgr.getInstalledPackages(PackageManager.GET_PROVIDERS);

        if (packages != null) {
            for (PackageInfo packageInfo : packages) {
                ProviderInfo[] providers = packageInfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        String readPermission = provider.readPermission;
                        if (permission.equals(readPermission)) {
                            return provider.authority;
                        }
                    }
                }
            }
        }
        return null;
    }

    private boolean queryShortcut(String uriString) {
        Cursor c = null;
        boolean result = false;
        ContentResolver resolver = getContentResolver();

        try {
            // Selects rows whose title equals the app name; only the row count matters, and the
            // projected columns are never read.
            c = resolver.query(Uri.parse(uriString), new String[]{
                    "title", "iconResource"}, "title=?", new String[]{
                    getString(R.string.app_name)}, null);

            // A null cursor or zero rows both mean no shortcut, and any exception from the query
            // also yields false.
            if (c == null || c.getCount() <= 0) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            // Closed in finally so the cursor is released on every path.
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    private void createShortcut() {
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcutIntent.putExtra("duplicate", false);

        // The shortcut launches this activity by explicit component: a local name
        // ui.SplashActivity under package p gives p.ui.SplashActivity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because the launcher starts it outside any task of this app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        String pkg = getPackageName();
        String cls = pkg + "." + getLocalClassName();
        ComponentName componentName = new ComponentName(pkg, cls);
        intent.setComponent(componentName);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        sendBroadcast(shortcutIntent);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is shown.
    }

    private void loadCarousel() {
        // The start time goes to CarouselHandler along with this activity.
        long start = System.currentTimeMillis();
        AsyncHttpClient client = HttpClients.getAsyncInstence();
        String url = "http://shop.example/cps-api/api/v1/focus/activity/all";
        AppUtils.showLog("carousel", url);
        client.get(url, new CarouselHandler(this, start));
    }

    /**
     * Finishing after starting HomeActivity removes the splash from the back stack, so back from
     * home does not return here.
     */
    final void goToHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
