/*
 * Sends plain text through the system chooser with the given title, so the user picks the
 * receiving app each time.
 */
package com.dormetor.buy.today50off.util;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {

    public static void share(Activity activity, String content, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
