/*
 * Passes the WebView's file-input requests on to a callback object given at construction. The
 * older openFileChooser form and onShowFileChooser both forward their arguments unchanged, so
 * whoever implements OpenFileChooserCallBack must answer the ValueCallback.
 */
package com.pelrevel.enjoygame;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's file chooser requests to the activity.
 */
public class EGameWebChromeClient extends WebChromeClient {

    /**
     * Every forwarding method dereferences this without a null check.
     */
    private final OpenFileChooserCallBack callBack;

    public EGameWebChromeClient(OpenFileChooserCallBack callBack) {
        this.callBack = callBack;
    }

    /** The form that WebViews before Android 5 call for a file input. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        callBack.openFileChooserCallBack(uploadFile, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The boolean goes back to the WebView as is; true means the callback will be answered
        // later, and FileUploadTest requires true.
        return callBack.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
    }

    public interface OpenFileChooserCallBack {

        void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType);

        boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                WebChromeClient.FileChooserParams fileChooserParams);
    }
}
