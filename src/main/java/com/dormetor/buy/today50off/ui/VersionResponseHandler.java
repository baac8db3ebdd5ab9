/*
 * Handles the reply to the about screen's version check. On success it decodes the body as UTF-8
 * JSON into ClientVersion and compares its version code with the installed one. It then shows
 * either an update dialog or an up-to-date toast. A failure only logs the body. The progress
 * dialog is dismissed in onSuccess and again in onFinish, which also covers failures.
 */
package com.dormetor.buy.today50off.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.dormetor.buy.today50off.model.ClientVersion;
import com.dormetor.buy.today50off.util.AppUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Locale;

import org.apache.http.Header;

class VersionResponseHandler extends AsyncHttpResponseHandler {

    /**
     * aboutActivity owns the progress dialog, while activity hosts the dialogs and toasts;
     * AboutActivity passes itself for both.
     */
    final AboutActivity aboutActivity;
    final Activity activity;

    VersionResponseHandler(AboutActivity aboutActivity, Activity activity) {
        this.aboutActivity = aboutActivity;
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        aboutActivity.dismissProgressDialog();

        try {
            String body = new String(responseBody, "UTF-8");
            ClientVersion version = JSON.parseObject(body, ClientVersion.class);

            int local = AppUtils.getApplicationVersionCode(activity);

            AppUtils.showLog(String.format(Locale.CHINA, "versionCode 当前: %d, 服务器: %d",
                    local, version.getVersionCode()));

            // The dialog is skipped while the activity is finishing, and the toast branch runs
            // instead. Only a strictly greater server code prompts: local 12 and server 12 show
            // the toast.
            if (!activity.isFinishing() && version.getVersionCode() > local) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle("更新提示")
                        .setMessage("新版本：" + version.getVersionName() + "可用了\n" + version.getDescription())
                        .setCancelable(true)
                        .setPositiveButton("立即更新", new UpdateDialogClickListener(this, version))
                        .setNegativeButton("以后再说", null);
                AlertDialog dialog = builder.show();
                // Touches outside no longer close the dialog, but back still cancels it because
                // setCancelable is true.
                dialog.setCanceledOnTouchOutside(false);
            } else {
                AppUtils.showToast(activity, "当前版本已是最新版本");
            }
        } catch (Exception e) {
            // Decoding or parsing errors, including a null parse result, land here and reach the
            // user as a toast with the exception message.
            AppUtils.showErrorLog(e);
            AppUtils.showToast(activity, "error: " + e.getMessage());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            AppUtils.showLog(new String(responseBody, "UTF-8"));
        } catch (Exception e) {
            AppUtils.showErrorLog(e);
            AppUtils.showToast(activity, "error: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        aboutActivity.dismissProgressDialog();
    }
}
