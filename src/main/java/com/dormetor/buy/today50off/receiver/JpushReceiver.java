/*
 * Receives JPush broadcasts and branches on the intent action. Most branches only log, a custom
 * message is passed to handleMessage, and an opened notification becomes a deep link to an in-app
 * web view or, failing that, a plain app launch. handleMessage depends on the shared static flag
 * HomeActivity.resumed. While it is set, the message is rebroadcast inside the app. Otherwise the
 * message is treated as a possible update notice and posted as a system notification when its
 * version code is newer than the installed one.
 */
package com.dormetor.buy.today50off.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.ui.HomeActivity;
import com.dormetor.buy.today50off.util.AppLauncher;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // formatExtras walks every key of the extras bundle, so the bundle is taken to be non-null
        // here and in every branch below.
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // The registration id is only logged; nothing stores it.
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            handleMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            // The id is read and logged only; no other action is taken for a received
            // notification.
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知 ");
            // The extra data is expected to be a JSON object with a "url" key; if there is no
            // extra data at all, the app is simply launched.
            String strExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if (strExtra != null) {
                try {
                    // getString throws JSONException when the text is not JSON or has no "url"
                    // key, which sends control to the launch fallback below.
                    String url = new JSONObject(strExtra).getString("url");

                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);

                    // Uri.encode escapes the whole target URL so its own ? and & stay inside one
                    // parameter. For example, a url containing "?a=1&b=2" remains a single url
                    // value instead of splitting into url and b.
                    Uri uri = Uri.parse("today50off://webview?url=" + Uri.encode(url));
                    Log.d("JPush", "推送 uri: " + uri);

                    i.setData(uri);
                    // Needed because a receiver's context is not an Activity, and starting an
                    // activity from such a context without NEW_TASK throws.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                } catch (JSONException e) {
                    Log.d("JPush", "ACTION_NOTIFICATION_OPENED::JSONException");
                    AppLauncher.launchApp(context);
                }
            } else {
                AppLauncher.launchApp(context);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            // Rich push callbacks and connection changes are only logged.
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String formatExtras(Bundle bundle) {
        StringBuilder extrasStr = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id and the connection flag are stored as int and boolean, so they
            // are read with the matching getter. Every other key is read as a String, which yields
            // null for non-string values.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                extrasStr.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                extrasStr.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                extrasStr.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return extrasStr.toString();
    }


    /**
     * Chooses between forwarding and notifying by reading the static HomeActivity.resumed flag at
     * the moment the message arrives.
     */
    private void handleMessage(Context context, Bundle bundle) {
        if (HomeActivity.resumed) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Sent on a fixed action string, so only receivers registered for that action get the
            // message text and any extras.
            Intent msgIntent = new Intent("com.dormetor.buy.today50off.receiver.action.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            // Extras are attached only when they parse as a JSON object with at least one key.
            // Empty text, "{}" or malformed JSON send the message alone, and a parse error is just
            // logged.
            if (!TextUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {
                    AppUtils.showErrorLog("JPush", e);
                }

            }
            context.sendBroadcast(msgIntent);

        } else {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // The default title replaces a missing or null message; an empty message is kept as
            // empty.
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE, "今日五折有新版本可以更新了");

            if (!TextUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // extras without a version code produce no notification.
                    if (!extraJson.isNull("versionCode")) {
                        int versionCode = extraJson.getInt("versionCode");
                        int localCode = AppUtils.getApplicationVersionCode(context);
                        // Notifies only when the local code is not negative and the pushed code is
                        // strictly greater. For example, pushed 12 against local 11 notifies,
                        // while 11 against 11, or any pushed code against local -1, does not.
                        if (localCode > -1 && versionCode > localCode) {
                            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            Notification.Builder notifyBuilder = new Notification.Builder(context);
                            String description = extraJson.optString("description");
                            notifyBuilder.setContentTitle(message);
                            notifyBuilder.setContentText(description);
                            notifyBuilder.setTicker(message);
                            notifyBuilder.setSmallIcon(R.mipmap.ic_launcher);
                            notifyBuilder.setAutoCancel(true);
                            // The channel preference picks the default download file, and an empty
                            // or null preference is treated as "official".
                            String pref_channel = AppUtils.getStringPref(context, "pref_channel");
                            String channel = StringUtils.emptyOrNull(pref_channel) ? "official" : pref_channel;

                            String url = extraJson.optString("url");
                            // A non-empty url in the extras takes precedence. Otherwise the APK
                            // address is built from the channel; for example, channel "official"
                            // gives a file named today50off-official-release.apk on a fixed host.
                            Uri updateUri = Uri.parse(TextUtils.isEmpty(url) ? "http://img01.shop.example/download/today50off-" + channel + "-release.apk" : url);
                            Intent updateIntent = new Intent(Intent.ACTION_VIEW, updateUri);

                            updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            notifyBuilder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, updateIntent, 0));
                            notifyBuilder.setWhen(System.currentTimeMillis());
                            notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
                            // The fixed id 3333 makes each newer update notice replace the
                            // previous one instead of stacking. build() exists from API 16, and
                            // older devices use getNotification().
                            manager.notify(3333, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? notifyBuilder.build() : notifyBuilder.getNotification());
                        }
                    }
                } catch (Exception e) {
                    AppUtils.showErrorLog("JPush", e);
                }
            }
        }
    }
}
