/*
 * Shows the about screen: a WebView loading a bundled HTML page with a JsBridge object exposed to
 * its script, a version label and a contact row. Tapping the version label reaches
 * checkLatestVersion through CheckVersionClickListener. That method shows a non-cancelable
 * progress dialog and sends an async GET carrying the stored channel preference.
 * VersionResponseHandler later dismisses the dialog and reports the result. Tapping the contact
 * row copies an email address through CopyEmailClickListener.
 */
package com.dormetor.buy.today50off.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.HttpClients;
import com.dormetor.buy.today50off.util.ToolbarHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class AboutActivity extends BaseActivity {

    @SuppressLint({"addJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        ToolbarHelper.initToolbar(this);

        // getSupportActionBar can return null, so the up arrow is enabled only when a bar exists;
        // pressing it is handled by BaseActivity, which finishes the screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebView content = (WebView) findViewById(R.id.content_container);
        content.setVerticalScrollBarEnabled(false);
        content.setHorizontalScrollBarEnabled(false);
        WebSettings settings = content.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);

        // Registered under the name Today50Off, so page script reaches JsBridge's annotated
        // methods as a global object of that name.
        content.addJavascriptInterface(new JsBridge(this), "Today50Off");

        content.loadUrl("file:///android_asset/about.html");

        TextView version = (TextView) findViewById(R.id.version);
        version.setText("当前版本：v" + AppUtils.getApplicationVersionString(this));
        version.setOnClickListener(new CheckVersionClickListener(this));

        findViewById(R.id.contact).setOnClickListener(new CopyEmailClickListener(this));
    }

    /**
     * Created lazily on the first check and reused for every later check.
     */
    private ProgressDialog progressDialog;

    /**
     * The passed activity is the one the response handler uses for dialogs and toasts; the click
     * listener passes this same screen through getThis.
     */
    void checkLatestVersion(final Activity activity) {
        showProgressDialog();

        AsyncHttpClient client = HttpClients.getAsyncInstence();
        String channel = AppUtils.getStringPref(activity, "pref_channel");
        RequestParams params = new RequestParams();
        params.put("channel", channel);
        client.get("https://update.example/api/v1/client/today50off_android",
                params,
                new VersionResponseHandler(this, activity));
    }

    private void showProgressDialog() {
        // Non-cancelable, so back cannot hide it; it stays up until dismissProgressDialog runs
        // from the response handler.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在检查最新版本");
            progressDialog.setCancelable(false);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Called from both onSuccess and onFinish of the handler, so the isShowing check turns the
     * second call into a no-op.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
