/*
 * Public setters that pass debug mode, app key, secret key and channel id straight to StatsConfig
 * without checking them.
 */
package com.renlerex.stats.api;

import com.renlerex.stats.config.StatsConfig;

public class StatsAgentCfg {

    public static void setDebug(boolean v) {
        StatsConfig.setDebug(v);
    }

    public static void setAppKey(String app_key) {
        StatsConfig.setAppKey(app_key);
    }

    public static void setSecKey(String sec_key) {
        StatsConfig.setSecKey(sec_key);
    }

    public static void setChannelId(String channelId) {
        StatsConfig.setChannelId(channelId);
    }

}
