/*
 * Runs background network jobs on an IntentService worker thread. Each static start method puts
 * its own action string into an Intent, and onHandleIntent sends that action to one job. The DAU,
 * feedback and carousel jobs use the shared synchronous client and pass results to the response
 * handlers in this package, while the tag job reads the response itself. Tag and carousel data are
 * cached in string preferences and posted on the default EventBus only when they differ from the
 * cached copy. The DAU job relies on a stored day key so that it reports at most once per day.
 */
package com.dormetor.buy.today50off.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dormetor.buy.today50off.TodayApplication;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.DeviceUuidProvider;
import com.dormetor.buy.today50off.util.HttpClients;
import com.dormetor.buy.today50off.util.StreamUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.UUID;

import org.simple.eventbus.EventBus;

/**
 *
 * 封装好常用的后台操作
 *
 */
public class ActionService extends IntentService {

    /**
     * Package-visible so the response handlers in this package log under the same tag.
     */
    static final String SERVICE_TAG = "action_service";

    /**
     * Each start method sets exactly one of these action strings, and onHandleIntent uses it to
     * pick the job.
     */
    private static final String ACTION_MERCHANDISE_TAGS = "com.dormetor.buy.today50off.service.action.MERCHANDISE_TAGS";
    private static final String ACTION_MERCHANDISE_FEEDBACK = "com.dormetor.buy.today50off.service.action.MERCHANDISE_FEEDBACK";
    private static final String ACTION_DAU = "com.dormetor.buy.today50off.service.action.DAU";
    private static final String ACTION_CAROUSEL = "com.dormetor.buy.today50off.service.action.CAROUSEL";
    /**
     * Key of the String array extra that onHandleIntent reads at indexes 0 to 4.
     */
    private static final String EXTRA_MERCHANDISE_FEEDBACK = "com.dormetor.buy.today50off.service.extra.MERCHANDISE_FEEDBACK";

    private static final String DAU_URL = "http://api.deals.example/cps-api/api/v1/app/daily/living";
    private static final String SEND_FEEDBACK_URL = "http://api.deals.example/cps-api/api/v1/report/error";
    private static final String MERCHANDISE_TAGS_URL = "http://api.deals.example/cps-api/api/v1/tags/all";
    private static final String CAROUSEL_URL = "http://api.deals.example/cps-api/api/v1/focus/activity/all";

    public ActionService() {
        super("ActionService");
    }

    /**
     * 更新标签
     */
    public static void startActionGetTags(Context context) {
        Intent intent = new Intent(context, ActionService.class);
        intent.setAction(ACTION_MERCHANDISE_TAGS);
        context.startService(intent);
    }

    /**
     * 上报错误信息
     */
    public static void startActionFeedback(Context context, String... params) {
        // Callers must pass at least five strings in the order commodity id, error description,
        // mobile, email, QQ, because onHandleIntent reads indexes 0 to 4 directly; with fewer, the
        // worker thread throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(context, ActionService.class);
        intent.setAction(ACTION_MERCHANDISE_FEEDBACK);
        intent.putExtra(EXTRA_MERCHANDISE_FEEDBACK, params);
        context.startService(intent);
    }

    /**
     * 上报DAU
     */
    public static void startActionDAU(Context context) {
        Intent intent = new Intent(context, ActionService.class);
        intent.setAction(ACTION_DAU);
        context.startService(intent);
    }

    /**
     * 获取轮播图
     */
    public static void startActionCarousel(Context context) {
        Intent intent = new Intent(context, ActionService.class);
        intent.setAction(ACTION_CAROUSEL);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_MERCHANDISE_TAGS:
                    fetchTags();
                    break;
                case ACTION_MERCHANDISE_FEEDBACK:
                    String[] params = intent.getStringArrayExtra(EXTRA_MERCHANDISE_FEEDBACK);
                    sendFeedback(
                            params[0],
                            params[1],
                            params[2],
                            params[3],
                            params[4]
                    );
                    break;
                case ACTION_DAU:
                    reportDau();
                    break;
                case ACTION_CAROUSEL:
                    fetchCarousel();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 上报dau，每天仅上报一次
     */
    private void reportDau() {
        // The key is the year, Calendar's zero-based month and the day of month joined by hyphens,
        // so January gives month 0. It only has to change once per local day to serve as the
        // marker compared with pref_dau.
        Calendar calendar = Calendar.getInstance();
        String date = String.valueOf(calendar.get(Calendar.YEAR))
                + "-" + String.valueOf(calendar.get(Calendar.MONTH))
                + "-" + String.valueOf(calendar.get(Calendar.DATE));


        Context context = TodayApplication.instance;
        String dau = AppUtils.getStringPref(context, "pref_dau");
        // A matching key means DauResponseHandler already stored it after a successful post today.
        // Otherwise the post is sent, and because the handler writes the key only on success, a
        // failed post is retried on the next call.
        if (dau.equals(date)) {
            AppUtils.showLog(SERVICE_TAG, "DAU has sent");
        } else {
            // The synchronous client blocks this worker thread until the handler has run, so
            // onHandleIntent does not return before the response is handled.
            HttpClients.getSyncInstence().post(DAU_URL, new DauResponseHandler(this, date));
        }
    }


    /**
     * 错误信息反馈
     */
    private void sendFeedback(String commodity, String desc, String mobiles, String mail, String qq) {
        // Any exception while building or sending the form is only logged, so that report is
        // dropped.
        try {
            SyncHttpClient client = HttpClients.getSyncInstence();
            RequestParams params = new RequestParams();
            params.add("commodityId", commodity);
            params.add("errorMsg", desc);

            // Contact fields are optional: null or empty values are left out of the form instead
            // of being sent blank.
            if (!TextUtils.isEmpty(mobiles))
                params.add("contactMobile", mobiles);
            if (!TextUtils.isEmpty(mail))
                params.add("contactEmail", mail);
            if (!TextUtils.isEmpty(qq))
                params.add("contactQQ", qq);

            // The uuid field is added only when the provider returns a non-null value.
            UUID uuid = DeviceUuidProvider.get(this);
            if(uuid != null)
                params.add("uuid", uuid.toString());

            client.post(SEND_FEEDBACK_URL, params, new FeedbackResponseHandler(this));
        } catch (Exception e) {
            AppUtils.showErrorLog(SERVICE_TAG, e);
        }
    }

    /**
     * Fetches the tag list over a plain HttpURLConnection; result stays null unless the server
     * answers 200 and the body reads without an exception.
     */
    private void fetchTags() {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(MERCHANDISE_TAGS_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent",AppUtils.getUserAgent());

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                byte[] bytes = StreamUtils.readInputStream(inputStream);
                result = new String(bytes, "UTF-8");
                inputStream.close();
            }
        } catch (Exception e) {
            AppUtils.showErrorLog(SERVICE_TAG, e);
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on every path, including when
                // the body read throws.
                conn.disconnect();
            }
        }

        AppUtils.showLog(SERVICE_TAG, "resultData: " + result);

        String tags = AppUtils.getStringPref(this, "pref_tags");
        // A null result (non-200 or exception) leaves the cached tags alone, and an unchanged body
        // is not posted again, so subscribers see only new tag lists, delivered as an untagged
        // String event.
        if (result != null && !tags.equals(result)) {
            AppUtils.setStringPref(getApplicationContext(), "pref_tags", result);
            EventBus.getDefault().post(result);
        }
    }

    /**
     * CarouselResponseHandler does the comparing, caching and posting for this request.
     */
    private void fetchCarousel() {
        SyncHttpClient client = HttpClients.getSyncInstence();
        AppUtils.showLog(SERVICE_TAG, CAROUSEL_URL);
        client.get(CAROUSEL_URL, new CarouselResponseHandler(this));
    }


}
