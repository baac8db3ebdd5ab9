/*
 * Gives the device a random UUID that is created once and then read back from preferences on every
 * later call.
 */
package com.dormetor.buy.today50off.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：首次生成后保存在 pref_uuid 中
 */
public class DeviceUuidProvider {

    private static final String PREF_UUID = "pref_uuid";

    /**
     * synchronized keeps two first calls from creating and saving two different ids.
     */
    public static synchronized UUID get(Context context) {
        String saved = AppUtils.getStringPref(context, PREF_UUID);
        if (!TextUtils.isEmpty(saved)) {
            // UUID.fromString throws if the saved text is not in UUID form.
            return UUID.fromString(saved);
        }
        UUID uuid = UUID.randomUUID();
        AppUtils.setStringPref(context, PREF_UUID, uuid.toString());
        return uuid;
    }
}
