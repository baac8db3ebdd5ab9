package com.dormetor.buy.today50off.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dormetor.buy.today50off.model.ActivityItem;

class CarouselPageClickListener implements View.OnClickListener {
    final Context context;
    final ActivityItem activityItem;

    CarouselPageClickListener(Context context, ActivityItem activityItem) {
        this.context = context;
        this.activityItem = activityItem;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.encode escapes & and = as well, so a link that carries its own query string stays
        // inside the single url parameter.
        intent.setData(Uri.parse("today50off://webview?url=" + Uri.encode(activityItem.getLinkUrl())
                + "&title=" + Uri.encode(activityItem.getTitle())));
        context.startActivity(intent);
    }
}
