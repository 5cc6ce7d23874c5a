package com.pelrevel.enjoygame;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Events from the web clients, the JS bridge and the network helper go to the activity.
 * OnWebRefresh and OnWebMessage may arrive off the UI thread.
 */
public interface WebLoadStatus {

    void OnWebLoadStart(WebView webView, String s, Bitmap bitmap);

    void OnWebLoadFinish(WebView webView, String s);

    void OnWebLoadError(String m, Boolean tag);

    void OnWebRefresh();

    void OnWebMessage(String message);
}
