/*
 * Positive-button handler of the update dialog. It starts UpdateService with the activity held by
 * the response handler and the download URL of the server version that the dialog described.
 */
package com.dormetor.buy.today50off.util;

import android.content.DialogInterface;

import com.dormetor.buy.today50off.model.ClientVersion;
import com.dormetor.buy.today50off.service.UpdateService;

class UpdateClickListener implements DialogInterface.OnClickListener {
    final UpdateResponseHandler handler;
    final ClientVersion version;

    UpdateClickListener(UpdateResponseHandler handler, ClientVersion version) {
        this.handler = handler;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateService.startUpdateApk(handler.activity, version.getDownloadUrl());
    }
}
