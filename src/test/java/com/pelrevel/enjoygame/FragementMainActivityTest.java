/*
 * Exercises the activity on Robolectric. launch() starts it from the package's launch intent, as
 * the launcher would. The tests then feed in WebViewClient events, back presses, refresh calls,
 * touches, downloads, bridge calls and network callbacks, and read the outcome from shadows and
 * toasts. Work posted to the main looper shows only after idle(), so several tests check the state
 * both before and after it. Connectivity is shared through the ConnectivityManager shadow: setting
 * its active network to null before launch or refresh makes the activity see no connection.
 */
package com.pelrevel.enjoygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FragementMainActivityTest {

    /**
     * The activity loads this URL at launch; request() also reports it as the failing URL.
     */
    private static final String HOME = "https://www.playhub.example/wap/index/index";
    private ConnectivityManager connectivity;
    private ActivityController<FragementMainActivity> controller;
    private FragementMainActivity activity;
    private WebView webView;
    private ShadowWebView web;

    @Before
    public void setUp() {
        // Fetched before launch so that offline tests can clear the active network before the
        // activity checks it.
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume, so the activity is fully started by the time
        // launch() returns.
        controller = Robolectric.buildActivity(FragementMainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.fragment_main_webview);
        web = shadowOf(webView);
    }

    private void finishPage(String url) {
        // Delivers the finished-page event by hand; the back-key tests depend on the last finished
        // URL.
        web.getWebViewClient().onPageFinished(webView, url);
    }

    private static void idle() {
        // Runs tasks posted to the main looper, such as toasts posted from other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchSetsUpTheWebViewAndLoadsTheHomePage() {
        launch();
        assertTrue(webView.getParent() instanceof SwipeRefreshLayout);
        assertEquals(activity.getColor(R.color.web_bg), web.getBackgroundColor());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(web.getJavascriptInterface("android") instanceof JsCallAndroid);
        assertEquals(activity, web.getDownloadListener());
        assertTrue(web.getWebViewClient() instanceof EGameWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof EGameWebChromeClient);
        // Launch registers exactly one network callback.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        assertEquals(HOME, web.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void launchOfflineToastsAndFinishes() {
        // With no active network, the launch check finds no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals("无法访问网络,请尝试打开网络后再启动应用", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainFrameErrorShowsTheErrorPageAndBothToasts() {
        launch();
        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(webView, HOME, null);
        // A subresource error leaves the last loaded URL at the home page.
        client.onReceivedError(webView, request(false), error());
        assertEquals(HOME, web.getLastLoadedUrl());

        client.onReceivedError(webView, request(true), error());
        assertEquals("file:///android_asset/www/android_error.html", web.getLastLoadedUrl());
        // The description toast is the latest one right away. The general failure toast becomes
        // the latest only after idle(), so it was posted.
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("网络访问异常,访问失败!", ShadowToast.getTextOfLatestToast());

        // After the error page finishes, the back key shows the exit prompt.
        finishPage("file:///android_asset/www/android_error.html");
        activity.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyOnAHomePageAsksForASecondPressThenExits() {
        launch();
        finishPage(HOME);
        // The first press only shows the prompt toast. The second press right after it finishes
        // the activity.
        activity.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyGoesBackUnlessTheFinishedPageIsAHomePage() {
        launch();
        // With history available, only the last finished URL decides whether back navigates.
        web.setCanGoBack(true);
        String[] goesBack = {"https://www.playhub.example/wap/goods/detail.html",
                "https://www.playhub.example/wap/index/my.html?tab=1", "about:blank"};
        for (int i = 0; i < goesBack.length; i++) {
            finishPage(goesBack[i]);
            activity.onBackPressed();
            // Each non-home URL adds exactly one goBack: a detail page, my.html with a query, and
            // about:blank.
            assertEquals(goesBack[i], i + 1, web.getGoBackInvocations());
        }
        String[] homes = {"https://www.playhub.example/wap/index/index?from=app",
                "https://www.playhub.example/wap/shop/index.html"};
        // URLs containing index/index or shop/index still count as home pages even with a query or
        // suffix: they add no goBack, and the two home presses together show the prompt toast only
        // once.
        for (String home : homes) {
            finishPage(home);
            activity.onBackPressed();
            assertEquals(home, goesBack.length, web.getGoBackInvocations());
        }
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pullToRefreshReloadsOnlineAndToastsOffline() {
        launch();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.frg_fresh_web);
        refresh.setRefreshing(true);
        // Once the posted work has run, one reload has happened and the spinner is off.
        activity.onRefresh();
        idle();
        assertEquals(1, web.getReloadInvocations());
        assertFalse(refresh.isRefreshing());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.onRefresh();
        idle();
        // Offline, the reload count stays at one and a toast reports that the refresh failed.
        assertEquals(1, web.getReloadInvocations());
        assertEquals("网络访问异常,刷新失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchDownAllowsThePullOnlyAtTheTop() {
        launch();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.frg_fresh_web);
        webView.scrollTo(0, 200);
        // ACTION_DOWN while scrolled down disables the pull. ACTION_MOVE at the top does not
        // enable it again; only the next ACTION_DOWN at scroll 0 does.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(refresh.isEnabled());
        webView.scrollTo(0, 0);
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertFalse(refresh.isEnabled());
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(refresh.isEnabled());
    }

    @Test
    public void base64ImageDownloadIsSavedToTheGallery() {
        launch();
        // A URL that is not a data URL inserts nothing into the media store.
        web.getDownloadListener().onDownloadStart("https://www.playhub.example/game.apk", "", "", "", 0);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        // An image data URL is inserted into MediaStore under a display name starting
        // EGame_Share_, and a success toast follows.
        web.getDownloadListener().onDownloadStart("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAAB"
                + "CAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", "", "", "image/png", 0);
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues();
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("EGame_Share_"));
        assertEquals("图片成功保存至本地相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jsBridgeReloadsOnTheUiThread() throws Exception {
        launch();
        JsCallAndroid bridge = (JsCallAndroid) web.getJavascriptInterface("android");
        // The bridge is called from a thread other than the UI thread, as JavaScript calls are.
        // The reload happens only once the main looper runs what was posted.
        Thread js = new Thread(bridge::OnRefuses);
        js.start();
        js.join();
        assertEquals(0, web.getReloadInvocations());
        idle();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void networkChangesReloadOrWarn() throws Exception {
        launch();
        ConnectivityManager.NetworkCallback callback =
                shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        // onAvailable leads to one reload once the looper has been idled.
        callback.onAvailable(ShadowNetwork.newInstance(1));
        idle();
        assertEquals(1, web.getReloadInvocations());

        // onLost arrives on another thread, so its toast appears only after the main looper runs.
        Thread system = new Thread(() -> callback.onLost(ShadowNetwork.newInstance(1)));
        system.start();
        system.join();
        idle();
        assertEquals("与服务器连接失败！", ShadowToast.getTextOfLatestToast());

        // After recreate() the shadow must still hold one callback. Registering again without
        // removing the old one would make two.
        controller.recreate();
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    /**
     * The tests vary only isForMainFrame; the other answers are fixed.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(HOME); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * A host-lookup error whose description is the text the first toast must show.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
