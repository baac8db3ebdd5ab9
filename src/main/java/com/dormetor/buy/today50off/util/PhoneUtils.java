/*
 * Reads SIM, line and device details from TelephonyManager. Each method fetches the service from
 * the given context and returns strings straight from its getters. getProvidersName maps the
 * subscriber id prefix to a fixed carrier name. getPhoneInfo concatenates many fields into one
 * text block.
 */
package com.dormetor.buy.today50off.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取手机信息
 */
public class PhoneUtils {

    /**
     * 获取手机号码
     */
    public static String getNativePhoneNumber(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }

    /**
     * 运营商名字，无法识别时返回"N/A"
     */
    public static String getProvidersName(Context context) {
        String ProvidersName = "N/A";
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A null subscriber id makes startsWith throw NullPointerException, which is caught,
            // so the result stays "N/A".
            String IMSI = telephonyManager.getSubscriberId();
            // Prints to standard output rather than through AppUtils, so logEnabled does not
            // suppress this output.
            System.out.println(IMSI);
            // Prefixes are tested in order and the first match wins; an id matching none keeps
            // "N/A".
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "中国电信";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ProvidersName;
    }

    /**
     * 得到全部的手机信息
     */
    public static String getPhoneInfo(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each field starts with "\n", so the result begins with a newline. NetworkType, PhoneType
        // and SimState are appended as raw integer constants, not names.
        StringBuilder builder = new StringBuilder();
        builder.append("\nDeviceId(IMEI) = " + telephonyManager.getDeviceId());
        builder.append("\nDeviceSoftwareVersion = "
                + telephonyManager.getDeviceSoftwareVersion());
        // 取出MSISDN
        builder.append("\nLine1Number = " + telephonyManager.getLine1Number());
        builder.append("\nNetworkCountryIso = "
                + telephonyManager.getNetworkCountryIso());
        builder.append("\nNetworkOperator = "
                + telephonyManager.getNetworkOperator());
        builder.append("\nNetworkOperatorName = "
                + telephonyManager.getNetworkOperatorName());
        builder.append("\nNetworkType = " + telephonyManager.getNetworkType());
        builder.append("\nPhoneType = " + telephonyManager.getPhoneType());
        builder.append("\nSimCountryIso = " + telephonyManager.getSimCountryIso());
        builder.append("\nSimOperator = " + telephonyManager.getSimOperator());
        builder.append("\nSimOperatorName = "
                + telephonyManager.getSimOperatorName());
        builder.append("\nSimSerialNumber = "
                + telephonyManager.getSimSerialNumber());
        builder.append("\nSimState = " + telephonyManager.getSimState());
        builder.append("\nSubscriberId(IMSI) = "
                + telephonyManager.getSubscriberId());
        builder.append("\nVoiceMailNumber = "
                + telephonyManager.getVoiceMailNumber());
        return builder.toString();
    }
}
