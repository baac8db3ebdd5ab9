/*
 * Positive-button handler of the update prompt: starts UpdateService with the server-reported
 * download URL, using the VersionResponseHandler's activity as context. The dialog and which
 * arguments are ignored, so it belongs only on the button that should start the download.
 */
package com.dormetor.buy.today50off.ui;

import android.content.DialogInterface;

import com.dormetor.buy.today50off.model.ClientVersion;
import com.dormetor.buy.today50off.service.UpdateService;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    final VersionResponseHandler versionHandler;
    final ClientVersion version;

    UpdateDialogClickListener(VersionResponseHandler versionHandler, ClientVersion version) {
        this.versionHandler = versionHandler;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateService.startUpdateApk(versionHandler.activity, version.getDownloadUrl());
    }
}
