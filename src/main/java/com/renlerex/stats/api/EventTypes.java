/*
 * Defines the string event keys passed to StatsAgent; EventFilter marks some of them as send-once
 * and others as once-per-day.
 */
package com.renlerex.stats.api;

public interface EventTypes {
    //对应StatsAgent.init，应用第一次安装时上报
    String USER_APP_INSTALL = "user_app_install";

    //用户激活
    String USER_ACTIVE = "user_active";
    /**
     * Recorded by AlarmReceiver on every alarm; it is a daily event, further held back by
     * EventFilter's random start time.
     */
    String USER_ACTIVE_BACKGROUD = "user_active_backgroud";
    String USER_INTO_APP = "user_into_app";

    //用户注册成功
    String USER_REGISTER_OK = "user_register_ok";

    //用户注册失败
    String USER_REGISTER_FAIL = "user_register_fail";

    String USER_DEVICE_OK = "user_device_ok";

    String DEBUG_LOGS = "debug_logs";

    String BIZ_CANCEL_DEFAULT_CALLER = "biz_cancel_default_caller";
    String BIZ_SET_DEFAULT_CALLER = "biz_set_default_caller";
}
