/*
 * Object exposed to the about page's script under the name Today50Off; it holds the AboutActivity
 * it was created for.
 */
package com.dormetor.buy.today50off.ui;

import android.webkit.JavascriptInterface;

class JsBridge {

    final AboutActivity activity;

    JsBridge(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @JavascriptInterface
    public String getText() {
        return null;
    }

}
