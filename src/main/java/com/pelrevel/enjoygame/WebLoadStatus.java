/*
 * Callbacks to the activity from page loading, the JavaScript bridge and the network listener:
 * load start, finish and error, plus refresh and message requests.
 */
package com.pelrevel.enjoygame;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebLoadStatus {

    void OnWebLoadStart(WebView webView, String url, Bitmap favicon);

    void OnWebLoadFinish(WebView webView, String url);

    void OnWebLoadError(String message, Boolean showErrorPage);

    void OnWebRefresh();

    void OnWebMessage(String message);
}
