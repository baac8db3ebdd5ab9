/*
 * Classifies event keys as send-once or once-per-day and computes a random daily start time that
 * holds back the background-active event. EventReporter queries these before sending and records
 * completion in StatsPrefs.
 */
package com.renlerex.stats.internal.filter;

import android.text.format.Time;

import com.renlerex.stats.api.EventTypes;
import com.renlerex.stats.config.StatsConfig;

import java.util.HashMap;
import java.util.Map;

public final class EventFilter {
    /**
     * Only the keys matter; the "1" values are never read.
     */
    private static Map onceEvents = new HashMap();
    private static Map dailyEvents = new HashMap();

    static {
        onceEvents.put(EventTypes.USER_APP_INSTALL, "1");
        onceEvents.put(EventTypes.USER_REGISTER_OK, "1");
        onceEvents.put(EventTypes.USER_DEVICE_OK, "1");

        dailyEvents.put(EventTypes.USER_ACTIVE, "1");
        dailyEvents.put(EventTypes.USER_ACTIVE_BACKGROUD, "1");
        dailyEvents.put(EventTypes.USER_INTO_APP, "1");
    }

    //每天请求发起时间（随机选在0点到5点之间）
    private static int sDayReqBeginHour = -1;
    /**
     * -1 means not chosen yet; once set, hour and minute stay fixed for the life of the process.
     */
    private static int sDayReqBeginMin = -1;

    /**
     * Returns 0 for every event except USER_ACTIVE_BACKGROUD, so only that one is held back by the
     * start-time check in EventReporter.
     */
    public static long getDayReqBeginTime(String eventId) {
        long res = 0;
        if (EventTypes.USER_ACTIVE_BACKGROUD.equals(eventId)) {
            if (sDayReqBeginHour == -1) {
                // Random minute in 0..299; for example Math.random() = 0.5 gives 150, which is
                // hour 2, minute 30.
                int now = (int) (Math.random() * 5.0 * 60.0);
                sDayReqBeginHour = now / 60;
                sDayReqBeginMin = now % 60;

                if (StatsConfig.DEBUG) {
                    System.out.println("sDayReqBeginHour = " + sDayReqBeginHour
                                               + ", sDayReqBeginMin = " + sDayReqBeginMin);
                }
            }

            Time time = new Time();
            time.setToNow();
            // Today's date at the chosen hour and minute with zero seconds, in local time;
            // toMillis(true) ignores the daylight-saving flag.
            time.set(0, sDayReqBeginMin, sDayReqBeginHour, time.monthDay,
                    time.month, time.year);
            if (StatsConfig.DEBUG) {
                System.out.println("DayReqBeginTime = " + time.toMillis(true) + ", "
                                           + System.currentTimeMillis());
            }

            res = time.toMillis(true);
        }
        return res;
    }

    public static boolean isOnceEvent(String k) {
        return onceEvents.containsKey(k);
    }

    public static boolean isDailyEvent(String k) {
        return dailyEvents.containsKey(k);
    }
}
