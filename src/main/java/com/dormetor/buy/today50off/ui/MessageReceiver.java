/*
 * Broadcast receiver tied to HomeActivity that shows a toast for the message-received action. The
 * toast always holds the "message" extra and holds the "extras" extra only when it is non-empty;
 * any other action is ignored.
 */
package com.dormetor.buy.today50off.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dormetor.buy.today50off.util.AppUtils;

/**
 * 自定义接收器
 */
public class MessageReceiver extends BroadcastReceiver {

  final HomeActivity activity;
  public MessageReceiver(HomeActivity activity){
    this.activity = activity;
  }

  @Override public void onReceive(Context context, Intent intent) {
    if ("com.dormetor.buy.today50off.receiver.action.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
      String message = intent.getStringExtra("message");
      String extras = intent.getStringExtra("extras");
      StringBuilder showMsg = new StringBuilder();
      showMsg.append("message : " + message + "\n");
      if (!TextUtils.isEmpty(extras)) {
        showMsg.append("extras : " + extras + "\n");
      }
      AppUtils.showToast(activity, showMsg.toString());
    }
  }
}
