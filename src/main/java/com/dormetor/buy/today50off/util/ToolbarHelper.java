/*
 * Finds R.id.toolbar in the activity layout and installs it as the support action bar; call it
 * after setContentView so that the view exists.
 */
package com.dormetor.buy.today50off.util;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dormetor.buy.today50off.R;

public class ToolbarHelper {

    public static Toolbar initToolbar(AppCompatActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        return toolbar;
    }

}
