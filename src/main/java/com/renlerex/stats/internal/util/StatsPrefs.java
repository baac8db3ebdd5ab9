/*
 * Singleton wrapper over the app's default SharedPreferences that stores flags and strings under a
 * fixed key prefix; EventReporter uses it to remember send-once and daily events.
 */
package com.renlerex.stats.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class StatsPrefs {

    private final SharedPreferences prefs;

    private static StatsPrefs instance;

    private static String keyPrefix = "stat@";

    private StatsPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Note: you must call {@link StatsPrefs#init(Context)} before the first
     * call to this method
     *
     * @return local config
     */
    public static StatsPrefs getInstance() {
        // Null until init has been called.
        return instance;
    }

    /**
     * Initialize
     *
     * @param context any context
     */
    public static void init(Context context) {
        // Each call replaces the instance; older references keep working because both read the
        // same default preferences.
        instance = new StatsPrefs(context);
    }

    public final void markEventDone(String key_event) {
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        prefs.edit().putBoolean(keyPrefix + key_event, true).commit();
    }

    public final boolean getBoolean(String key_event) {
        return prefs.getBoolean(keyPrefix + key_event, false);
    }

    public final String getString(String key_event) {
        // Missing keys yield an empty string.
        return prefs.getString(keyPrefix + key_event, "");
    }

    public final void putString(String key_event, String value) {
        prefs.edit().putString(keyPrefix + key_event, value).commit();
    }
}
