/*
 * Watches connectivity for the activity: the constructor registers a callback for networks
 * matching a default request, and unregister() removes it, so each instance must be unregistered
 * once. When a network becomes available it asks WebLoadStatus to refresh. When one is lost it
 * pings the server and reports a failure message only if the ping fails. isOnline is a static
 * one-shot check used at launch and on pull-to-refresh.
 */
package com.pelrevel.enjoygame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/*使用sdk21 之后添加的方式来进行网络改变事件监听
* */
public class NetWorkListenHelper {

    private final WebLoadStatus webLoadStatus;
    private final ConnectivityManager connectivityManager;
    private final AkuNetworkCallback networkCallback;

    /*注册网络状态监听*/
    public NetWorkListenHelper(Context context, WebLoadStatus webLoadStatus) {
        this.webLoadStatus = webLoadStatus;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new AkuNetworkCallback(context);
        if (connectivityManager != null) {
            // Without a Handler argument the callbacks arrive on a system thread, which is why the
            // receivers post their work to the main looper.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        }
    }

    /*注销网络状态监听,页面销毁时调用*/
    public void unregister() {
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /*静态方法：判断网络是否可用*/
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, so isOnline returns false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /*通过系统Ping服务器来判断网络是否真的是连接的(强制判断)*/
    public boolean isOnlinePing() {
        Runtime runtime = Runtime.getRuntime();
        int exitValue;
        try {
            //ping的地址
            Process process = runtime.exec("ping -c 3 www.playhub.example");
            exitValue = process.waitFor();
            process.destroy();
            return (exitValue == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*通过NetWorkCallBack进行网络状态监听*/
    public class AkuNetworkCallback extends ConnectivityManager.NetworkCallback {
        private final Context context;

        public AkuNetworkCallback(Context context) {
            super();
            this.context = context;
        }

        /*网络可用*/
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            Log.e("UPLOAD", "wifi/数据流量打开通知");
            //通知页面刷新
            webLoadStatus.OnWebRefresh();
        }

        /*网络丢失*/
        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            // Losing one network while another still reaches the server shows no message.
            if (!isOnlinePing()) {
                //只有当Ping测试不能连通网络的时候才提示网络中断
                Log.e("UPLOAD", "wifi/数据流量关闭");
                webLoadStatus.OnWebMessage("与服务器连接失败！");
            }
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

    }


}
