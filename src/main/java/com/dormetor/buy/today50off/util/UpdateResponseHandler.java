/*
 * Handles the update-check response. It parses the body as JSON into ClientVersion and compares
 * that versionCode with the installed one. If the server version is newer and the activity is not
 * finishing, it shows a cancellable dialog whose confirm button starts the download through
 * UpdateClickListener. Failures are logged.
 */
package com.dormetor.buy.today50off.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.dormetor.buy.today50off.model.ClientVersion;

import java.util.Locale;

import org.apache.http.Header;

final class UpdateResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    /**
     * UpdateClickListener also reads this field to start the download.
     */
    final Activity activity;

    UpdateResponseHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String dataString = new String(responseBody, "UTF-8");
            ClientVersion version = JSON.parseObject(dataString, ClientVersion.class);
            // The installed code is -1 when the lookup fails, so any server version then counts as
            // newer.
            int currentVersionCode = AppUtils.getApplicationVersionCode(this.activity);
            AppUtils.showLog(String.format(Locale.CHINA, "versionCode 当前: %d, 服务器: %d", currentVersionCode, version.getVersionCode()));
            // Skips the dialog once the activity is finishing.
            if (!activity.isFinishing()) {
                if (version.getVersionCode() > currentVersionCode) {
                    new AlertDialog.Builder(this.activity)
                            .setTitle("更新提示")
                            .setMessage("新版本：" + version.getVersionName() + "可用了\n" + version.getDescription())
                            .setCancelable(true)
                            .setPositiveButton("立即更新", new UpdateClickListener(this, version))
                            .setNegativeButton("以后再说", null)
                            .show().setCanceledOnTouchOutside(false);
                }
            }
        } catch (Exception ex) {
            // Any exception while decoding, parsing or comparing is logged and its message is
            // toasted on the calling thread.
            AppUtils.showErrorLog(ex);
            AppUtils.showToast(this.activity, "error: " + ex.getMessage());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            // Only logs the error body; nothing is shown to the user, and a body that cannot be
            // decoded is caught and logged.
            String dataString = new String(responseBody, "UTF-8");
            AppUtils.showLog(dataString);
        } catch (Exception ex) {
            AppUtils.showErrorLog(ex);
        }
    }
}
