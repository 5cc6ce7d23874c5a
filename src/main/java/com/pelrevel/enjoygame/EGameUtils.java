package com.pelrevel.enjoygame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class EGameUtils {

    /**
     * Shows the message as a short toast. A Toast needs a Looper, so a call from another thread
     * (the network callback's) is posted to the main thread.
     */
    public static void ToastShow(Context context, String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> ToastShow(context, message));
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
