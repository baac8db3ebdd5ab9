/*
 * Click handler for the about screen's contact row. It puts a fixed email address on the system
 * clipboard as plain text labelled "email", then shows a confirmation toast through the
 * application context.
 */
package com.dormetor.buy.today50off.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.dormetor.buy.today50off.util.AppUtils;

class CopyEmailClickListener implements View.OnClickListener {

    final AboutActivity activity;

    CopyEmailClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String content = "contact@mail.example";
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("email", content);
        // Replaces whatever clip was on the clipboard before.
        cm.setPrimaryClip(data);
        AppUtils.showToast(activity.getApplicationContext(), "email地址已复制到剪贴板", true);
    }
}
