/*
 * Exposes one JavaScript-callable method that forwards a page's refresh request to its
 * WebLoadStatus, registered by the activity under the name "android".
 */
package com.pelrevel.enjoygame;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JsCallAndroid {

    private final WebLoadStatus webLoadStatus;

    public JsCallAndroid(WebLoadStatus webLoadStatus) {
        this.webLoadStatus = webLoadStatus;
    }

    @JavascriptInterface
    public void OnRefuses() {
        Log.e("UPLOAD", "JS调用Android");
        webLoadStatus.OnWebRefresh();
    }
}
