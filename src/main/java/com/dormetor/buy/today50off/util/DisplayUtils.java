/*
 * Pixel conversions based on display metrics.
 */
package com.dormetor.buy.today50off.util;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int sp2px(float sp) {
        // The sp value is scaled by the system's scaledDensity, and adding 0.5 before the cast
        // rounds to the nearest pixel: 13sp at 1.5 gives 19.5 + 0.5, which is 20.
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
