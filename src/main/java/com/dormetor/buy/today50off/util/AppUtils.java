/*
 * Static helpers shared across the app: toasts, logcat logging gated by one static flag, manifest
 * metadata and package version lookups, wrappers over the default SharedPreferences, and building
 * the HTTP user agent. Every log helper funnels into showLog(tag, message) or showErrorLog(tag,
 * message), which check logEnabled and drop null messages. The error-toast helpers parse a JSON
 * response body and show its "message" field; they log instead of throwing when parsing fails.
 * Preference setters write with commit, so a value can be read back as soon as the call returns.
 */
package com.dormetor.buy.today50off.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dormetor.buy.today50off.R;
import com.dormetor.buy.today50off.TodayApplication;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Process-wide switch read by every logging path; it starts true, so logging is on until
     * closeLog is called.
     */
    private static boolean logEnabled = true;

    public static void closeLog() {
        logEnabled = false;
    }

    public static void openLog() {
        logEnabled = true;
    }

    /**
     * Uses the application-wide TodayApplication.instance as context, so no caller context is
     * needed.
     */
    public static void showToast(String message) {
        Toast.makeText(TodayApplication.instance, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message, boolean longLength) {
        Toast.makeText(context, message, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts an ActivityToastRunnable through runOnUiThread, so this overload can be called from a
     * background thread such as an HTTP callback.
     */
    public static void showToast(final Activity activity, final String message, final String uiThread) {
        activity.runOnUiThread(new ActivityToastRunnable(activity, message));
    }

    /**
     * Expects a JSON object with a string "message". For example, {"message":"Sold out"} toasts
     * "Sold out" on the UI thread. An empty message shows nothing. Invalid JSON or a missing key
     * is caught and only logged.
     */
    public static void showErrorToast(final Activity activity, final String responseString, final String uiThread) {
        try {
            JSONObject json = new JSONObject(responseString);
            String message = json.getString("message");
            if (!TextUtils.isEmpty(message)) {
                showToast(activity, message, "ui");
            }
        } catch (Exception e) {
            showErrorLog("showErrorToast:" + e.toString());
        }
    }

    /**
     * Same parsing as the Activity overload, but the toast is shown directly on the calling thread
     * instead of being posted.
     */
    public static void showErrorToast(final Context context, final String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            String message = json.getString("message");
            if (!TextUtils.isEmpty(message)) {
                showToast(context, message);
            }
        } catch (Exception e) {
            showErrorLog("showErrorToast:" + e.toString());
        }
    }

    /**
     * Joins only the stack frames, one per line, each followed by a newline; the exception's type
     * and message are not included.
     */
    public static String getStackTraceString(Exception e) {
        StackTraceElement[] trace = e.getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement element : trace) {
            stringBuilder.append(element.toString() + "\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Skips empty or null parts and puts " - " after each kept part that is not at the last index.
     * For example, ("a","b","c") gives "a - b - c". The separator depends on position, not on
     * whether later parts are empty.
     */
    public static void showLog(String... messages) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < messages.length; i++) {
            if (!TextUtils.isEmpty(messages[i])) {
                buffer.append(messages[i]);
                if (i != messages.length - 1) {
                    buffer.append(" - ");
                }
            }
        }
        // Logged at info level under the tag "info".
        AppUtils.showLog("info", buffer.toString());
    }

    public static void showLog(String message) {
        AppUtils.showLog("info", message);
    }

    /**
     * The untagged error overloads also use the tag "info", but log at error level.
     */
    public static void showErrorLog(String message) {
        AppUtils.showErrorLog("info", message);
    }


    public static void showErrorLog(Exception e) {
        AppUtils.showErrorLog("info", e);
    }

    public static void showLog(String tag, String message) {
        if (logEnabled && message != null) {
            Log.i(tag, message);
        }
    }

    public static void showErrorLog(String tag, Exception e) {
        // Checking the flag here avoids building the stack trace string when logging is off.
        if (logEnabled) {
            showErrorLog(tag, "stackTraceString: " + getStackTraceString(e));
        }
    }

    public static void showErrorLog(String tag, String message) {
        if (logEnabled && message != null) {
            Log.e(tag, message);
        }
    }

    /**
     * Returns the string value of the named meta-data entry, or "" if the package lookup fails. An
     * entry stored as a number or boolean comes back null from getString.
     */
    public static String getMetaData(Context context, String name) {
        String ret = "";
        try {
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ret = applicationInfo.metaData.getString(name);

            AppUtils.showLog("meta", name + ": " + ret);

        } catch (PackageManager.NameNotFoundException e) {

            AppUtils.showErrorLog(e);
        }
        return ret;
    }


    /**
     * Returns versionName, or "" when the package lookup fails.
     */
    public static String getApplicationVersionString(Context context) {

        PackageManager manager = context.getPackageManager();

        String versionString = "";
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionString = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.showErrorLog(e);
        }

        return versionString;
    }

    /**
     * Returns versionCode, or -1 when the lookup fails. UpdateResponseHandler then treats any
     * server version as newer.
     */
    public static int getApplicationVersionCode(Context context) {

        PackageManager manager = context.getPackageManager();

        int versionCode = -1;
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.showErrorLog(e);
        }

        return versionCode;
    }

    /**
     * All preference helpers use the default SharedPreferences file. When the key is absent, the
     * getters fall back to 0, "", 0L or false.
     */
    public static int getIntPref(Context context, String key) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getInt(key, 0);
    }

    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously on the calling thread.
        preference.edit().putInt(key, value).commit();
    }

    public static String getStringPref(Context context, String key) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getString(key, "");
    }

    public static void setStringPref(Context context, String key, String value) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        preference.edit().putString(key, value).commit();
    }

    public static void setLongPref(Context context, String key, long value) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        preference.edit().putLong(key, value).commit();
    }

    public static long getLongPref(Context context, String key) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getLong(key, 0);
    }

    public static boolean getBooleanPref(Context context, String key) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean(key, false);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        return preference.getBoolean(key, defValue);
    }

    /**
     * The value is a boxed Boolean that is unboxed for putBoolean, so passing null throws
     * NullPointerException.
     */
    public static void setBooleanPref(Context context, String key, Boolean value) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        preference.edit().putBoolean(key, value).commit();
    }

    public static void removePref(Context context, String key) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        preference.edit().remove(key).commit();
    }

    /**
     * Fills the R.string.user_agent format with, in order: OS release, model, display build id,
     * build host, the DeviceUuidProvider id, "channel-versionName", and versionCode. HttpClients
     * sets this string once per client.
     */
    public static String getUserAgent() {

        String base = TodayApplication.instance.getString(R.string.user_agent,
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.DISPLAY,
                Build.HOST,
                DeviceUuidProvider.get(TodayApplication.instance),
                AppUtils.getStringPref(TodayApplication.instance, "pref_channel") + "-"
                        + AppUtils.getApplicationVersionString(TodayApplication.instance),
                AppUtils.getApplicationVersionCode(TodayApplication.instance));
        return base;
    }

    /**
     * Reads the identifier from TelephonyManager through the application instance rather than a
     * caller context.
     */
    public static String getDeviceId() {
        TelephonyManager telephonyManager =
                (TelephonyManager) TodayApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
