/*
 * Static facade that forwards every call to the StatsAgentImpl singleton. init must run first,
 * since it creates the instance that getInstance returns to every other method here; the
 * appendEventLog overloads are the onEventLog overloads with sigLog fixed to true.
 */
package com.renlerex.stats.api;

import android.content.Context;

import com.renlerex.stats.log.StatsAgentImpl;

import java.util.Map;

public class StatsAgent {

    /**
     * App启动时间点上报
     *
     * @param ctx
     */
    public static void init(final Context ctx) {
        // Must precede the calls below, which all go through StatsAgentImpl.getInstance().
        StatsAgentImpl.init(ctx);

        //检测是否首次安装应用
        StatsAgent.onEvent(EventTypes.USER_APP_INSTALL, null);

        //记录日活
        StatsAgent.onEvent(EventTypes.USER_ACTIVE, null);

        StatsAgent.forceUploadLog();
    }

    public static void appendEventLog(String k) { // v=1
        StatsAgent.onEventLog(k, true);
    }

    public static void appendEventLog(String k, String v) {
        StatsAgent.onEventLog(k, v, true);
    }

    public static void appendEventLog(String eid, String source, String k) {
        StatsAgent.onEventLog(eid, source, k, true);
    }

    public static void appendEventLog(String eid, String source, String k, Map data) {
        StatsAgent.onEventLog(eid, source, k, data, true);
    }

    public static void forceWriteEventLog() {
        StatsAgentImpl.getInstance().forceWriteEventLog();
    }

    public static void forceUploadLog() {
        StatsAgentImpl.getInstance().forceUploadLog();
    }

    public static void onEvent(String k, Map data) {
        StatsAgentImpl.getInstance().onEvent(k, data);
    }

    public static void onEventLog(String eid, String source, String k, boolean sigLog) {
        StatsAgentImpl.getInstance().onEventLog(eid, source, k, null, sigLog);
    }

    /**
     * The single key is passed in the eid slot with "1" as the k argument, and source and data are
     * null.
     */
    public static void onEventLog(String k, boolean sigLog) {
        StatsAgentImpl.getInstance().onEventLog(k, null, "1", null, sigLog);
    }

    /**
     * Two-string form: the second argument goes to k, with source and data passed as null.
     */
    public static void onEventLog(String eid, String k, boolean sigLog) {
        StatsAgentImpl.getInstance().onEventLog(eid, null, k, null, sigLog);
    }

    public static void onEventLog(String eid, String source, String k, Map data, boolean sigLog) {
        StatsAgentImpl.getInstance().onEventLog(eid, source, k, data, sigLog);
    }

}
