/*
 * Stand-in for the push SDK's JPushInterface (its SDK and push service are not rebuilt here): only
 * the action and extra names that receiver/JpushReceiver reads. The manifest registers JpushReceiver
 * for these action strings, so a test or a tool can send the same intents the push service would.
 */
package cn.jpush.android.api;

public class JPushInterface {

    /**
     * The SDK's own constants carry other values, such as "cn.jpush.android.intent.REGISTRATION"
     * for the registration action.
     */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.ACTION_REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.ACTION_MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.ACTION_NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.ACTION_NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.ACTION_CONNECTION_CHANGE";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.EXTRA_REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.EXTRA_MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA_EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.EXTRA_CONNECTION_CHANGE";
}
