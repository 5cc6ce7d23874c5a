/*
 * Forwards page start, page finish and main-frame load errors from the WebView to a WebLoadStatus
 * listener that can be replaced. On a main-frame error it first swaps the page for the bundled
 * error page, then reports the error description with the flag set to true.
 */
package com.pelrevel.enjoygame;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports the page's start, finish and load errors to WebLoadStatus. A main-frame error shows the
 * app's own error page from assets/www.
 */
public class EGameWebViewClient extends WebViewClient {

    private static final String ERROR_PAGE = "file:///android_asset/www/android_error.html";
    /**
     * Not final, so setStatusCallback can swap the listener. Each WebView event dereferences it
     * without a null check.
     */
    private WebLoadStatus statusCallback;

    public EGameWebViewClient(Context context, WebLoadStatus statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void setStatusCallback(WebLoadStatus statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        statusCallback.OnWebLoadStart(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        statusCallback.OnWebLoadFinish(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failed subresources such as images or scripts leave the page alone and are not reported.
        // FragementMainActivityTest checks that a non-main-frame error leaves the loaded URL
        // unchanged.
        if (request.isForMainFrame()) {
            view.loadUrl(ERROR_PAGE);
            // Called after loadUrl, so the listener sees the error only once the error page has
            // been requested.
            statusCallback.OnWebLoadError(String.valueOf(error.getDescription()), true);
        }
    }
}
