package com.dormetor.buy.today50off.util;

import android.support.v7.app.ae;
import android.support.v7.widget.Toolbar;

import com.dormetor.buy.today50off.R;

public class ToolbarHelper {

    public static Toolbar initToolbar(ae activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        return toolbar;
    }

}
