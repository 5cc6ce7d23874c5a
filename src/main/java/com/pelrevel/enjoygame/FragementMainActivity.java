/*
 * Hosts one WebView that loads the remote home page and wires in a JavaScript bridge, a
 * page-status client, a chrome client for uploads, pull-to-refresh and a network listener. Page,
 * bridge and network events arrive through the WebLoadStatus methods, and refresh or error work
 * goes through uiMessageHandler on the main looper, so those events can come from any thread. A
 * page's file upload stores the WebView callback in mUploadMessage or mFilePathCallback and opens
 * a chooser with a camera option. onActivityResult then hands the chosen Uris back and clears that
 * field. The back key walks WebView history except on a few top-level pages, where two presses
 * within 1.5 s exit, and base64 data-URL downloads are decoded into the gallery.
 */
package com.pelrevel.enjoygame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class FragementMainActivity extends FragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
        WebLoadStatus,
        View.OnClickListener,
        EGameWebChromeClient.OpenFileChooserCallBack, View.OnTouchListener , DownloadListener {

    /**
     * Loaded once at the end of onCreate; its "index/index" part is also one of the top-level
     * matches in onBackPressed.
     */
    private String homePageUrl = "https://www.playhub.example/wap/index/index";
    private SwipeRefreshLayout swipeRefreshLayout;
    private WebView mWebView;
    /**
     * Time of the last back press on a top-level page; starting at 0 makes the first press always
     * show the toast, since now minus 0 exceeds 1500.
     */
    private long currentBackPressedTime = 0;
    /**
     * Single-Uri callback from the older file-chooser path, set by openFileChooserCallBack and
     * answered and nulled in onActivityResult or upLoadCancel.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Array callback from the Android 5+ chooser path; static, so one pending callback is shared
     * by every instance of this activity, and it is nulled after each answer.
     */
    private static ValueCallback<Uri[]> mFilePathCallback;
    private static final int REQUEST_PERMISSION_CODE = 0x0083;
    /**
     * Marks the chooser's result in onActivityResult and onActivityResultAboveL; any other request
     * code cancels a pending upload.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Set by createImageFile. Read back when the camera returns RESULT_OK with no intent, or one
     * with no data, because the photo was written to this path.
     */
    String currentPhotoPath = null; //拍照上传图片的路径及名称,返回给网页
    /**
     * Message codes for uiMessageHandler; only onRefresh and SHOW_ERROR_PAGE have cases, while
     * EnableRefreshing and CanCelRefreshing only trigger the stop-refresh step at the top of
     * handleMessage.
     */
    private static final int onRefresh = 0x0000001;
    private static final int EnableRefreshing = 0x0000011;
    private static final int CanCelRefreshing = 0x0000012;
    //应用权限申请
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Handled together with REQUEST_PERMISSION_CODE in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 0x00000012;
    /**
     * Tail of the last finished page URL, set in OnWebLoadFinish and read by onBackPressed; empty
     * when the URL has neither "wap" nor "android_asset".
     */
    private String onTopPager = "";
    private static final int SHOW_ERROR_PAGE = 0x0000003;
    /**
     * Bound to the main looper, so messages sent from the bridge or network threads touch views on
     * the UI thread.
     */
    private final Handler uiMessageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            //结束下拉刷新状态
            swipeRefreshLayout.setRefreshing(true);
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            switch (msg.what) {
                case onRefresh:
                    mWebView.reload();
                    break;
                case SHOW_ERROR_PAGE:
                    EGameUtils.ToastShow(getApplicationContext(), "网络访问异常,访问失败!");
                    Log.e("UPLOAD" , "显示Error页面2");
                    break;
            }
        }
    };
    private AlertDialog.Builder ErrorDialog = null;
    /**
     * Created in onCreate, which registers its network callback, and unregistered in onDestroy.
     */
    private NetWorkListenHelper netWorkListenHelper;

    /**
     * Order matters: views are found before listeners are set, the bridge is exposed to pages as
     * window.android, and the status and chrome clients are attached before the first loadUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e("ACT_Status", "onCreate");
        //下拉刷新控件
        swipeRefreshLayout = findViewById(R.id.frg_fresh_web);
        //实例化webView
        mWebView = findViewById(R.id.fragment_main_webview);
        mWebView.setBackgroundColor(getColor(R.color.web_bg));
        //添加JS调用Android的接口
        mWebView.addJavascriptInterface(new JsCallAndroid(FragementMainActivity.this), "android");
        //开启硬件加速
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //设置下载监听
        mWebView.setDownloadListener(FragementMainActivity.this);
        //设置下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(this);
        //禁止在WebView上下滑动时默认下拉刷新动作
        mWebView.setOnTouchListener(this);
        //给刷新指定的颜色变化
        swipeRefreshLayout.setColorSchemeResources(
                R.color.blue, R.color.red, R.color.r_black
        );

        //获取webView设置
        WebSettings webSettings = mWebView.getSettings();
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //允许增加JS 支持
        webSettings.setJavaScriptEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true);
        //设置webView推荐使用的窗口，使html界面自适应屏幕 ,双重保险
        webSettings.setUseWideViewPort(true);
        //开启DOM存储
        webSettings.setDomStorageEnabled(true);
        // 允许访问ContentProvider内容
        webSettings.setAllowContentAccess(true);
        // 设置是否允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages loaded through file URLs may not read other local files or other origins through
        // JavaScript.
        webSettings.setDefaultTextEncodingName("utf-8");
        // 不允许通过file url加载的JS访问其他本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 开启DOM存储
        mWebView.getSettings().setDomStorageEnabled(true);
        // 不阻止网络图片加载
        mWebView.getSettings().setBlockNetworkImage(false);

        //设置对网页事件进行监听
        EGameWebViewClient gameWebViewClient = new EGameWebViewClient(this, this);
        // Page start, finish and error events come back to this activity's OnWebLoad* methods.
        gameWebViewClient.setStatusCallback(this);
        mWebView.setWebViewClient(gameWebViewClient);
        //可调试版本启用WebView远程调试
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Routes page console output to logcat; returning true marks the message as handled.
        EGameWebChromeClient ghapChromeClient = new EGameWebChromeClient(this) {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.e("UPLOAD", "onConsoleMessage=====" + cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }
        };
        mWebView.setWebChromeClient(ghapChromeClient);
        //监听网络变化
        netWorkListenHelper = new NetWorkListenHelper(this, this);

        // The helper is built before this check, so onDestroy can still unregister it after an
        // early finish; finish only asks for the close, and the loadUrl below still runs.
        if (!NetWorkListenHelper.isOnline(this)) {
            Toast.makeText(this, "无法访问网络,请尝试打开网络后再启动应用", Toast.LENGTH_LONG).show();
            this.finish();
        }
        mWebView.loadUrl(homePageUrl);

    }

    /*拦截返回键*/
    @Override
    public void onBackPressed() {
        Log.e("UPLOAD", onTopPager);
        // Pattern.matches must match the whole string, so ".*index/my.html" matches
        // "wap/index/my.html" but not the same path with a query string after it.
        if (onTopPager.contains("index/index") ||
                Pattern.matches(".*index/my.html", onTopPager) ||
                Pattern.matches(".*shop/index.html", onTopPager) ||
                Pattern.matches(".*android_error.html", onTopPager)
        ) {
            /*
                保证只有在首页才进行如下拦截. 其他页面直接执行WebView的 GoBack()方法
             */
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10000 ms shows the toast and is stored; a press at 11200 ms is
            // 1200 ms later and exits; a press at 11600 ms instead would restart the window.
            if (currentTime - currentBackPressedTime > 1500) {
                currentBackPressedTime = currentTime;
                Toast.makeText(FragementMainActivity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } else {
            this.mWebView.goBack(); // goBack()表示返回WebView的上一页面
        }
    }

    /**
     * Makes an empty file in the app's external Pictures directory; createTempFile inserts random
     * digits between the "JPEG_<time>_" prefix and ".jpg", so photos taken in the same second do
     * not collide. If getExternalFilesDir returns null, createTempFile falls back to the default
     * temp directory.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        );
        // Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Answers only one callback, the old-style one first, and clears the field that held it, so
     * that a later activity result does not answer it again.
     */
    private void upLoadCancel(ValueCallback<Uri> mUploadMessage, ValueCallback<Uri[]> mFilePathCallback) {
        //恢复Value 防止下次无法响应
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            this.mUploadMessage = null;
        } else if (mFilePathCallback != null) {
            // The parameter shadows the static field, so the field is cleared through the class
            // name.
            mFilePathCallback.onReceiveValue(null);
            FragementMainActivity.mFilePathCallback = null;
        }
    }

    /**
     * On API 22 and up, a missing read-storage or camera permission is requested and the pending
     * callback is answered with null, so the user must start the upload again after granting.
     */
    private void openImageChooserActivity() {
        //动态申请内存读取和相机权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //没有权限的时候需要动态申请。
           /*
            READ_EXTERNAL_STORAGE 请求用来读取 SD 卡
            WRITE_EXTERNAL_STORAGE 请求写入 SD 卡权限.
            */
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e("UPLOAD", "发起读 权限申请");
                //没有内存读取权限,申请权限并取消本次上传
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                //恢复Value 防止下次无法响应
                upLoadCancel(mUploadMessage, mFilePathCallback);
                return;
            }
            //相机权限
            if (!checkPermissionAndCamera()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_REQUEST_CODE);
                //恢复Value 防止下次无法响应
                upLoadCancel(mUploadMessage, mFilePathCallback);
                return;
            }

        }

        // Create the camera_intent ACTION_IMAGE_CAPTURE it will open the camera for capture the image
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //拍照优先
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                // Only the FileProvider Uri below reaches the camera as output; the path extra is
                // extra data.
                takePictureIntent.putExtra("PhotoPath", currentPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("PHOTO_TAG", "Image file creation failed", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A content Uri from the app's FileProvider: from Android 7, apps that target it may
                // not hand a file:// Uri to the camera.
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                // Without a file to write to, the camera option is dropped and the chooser offers
                // only the content picker.
                takePictureIntent = null;
            }
        }

        // The main chooser target: any openable image from gallery or document providers.
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;

        // takePictureIntent is non-null here unless file creation failed.
        if (takePictureIntent != null) {
            Log.e("PHOTO_TAG", "takePictureIntent != null");
            intentArray = new Intent[]{takePictureIntent};
        } else {
            Log.e("PHOTO_TAG", "else");
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // The camera intent joins as an extra initial target next to the content pickers.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }



    //整合使用动态获取的权限.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // permissions and grantResults are paired by index; any denial of read storage or camera
        // shows the dialog, while a grant does nothing more until the page asks for a file again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_CODE || requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                Log.e("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
                //读取SD卡权限判断
                if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showDialog("打开失败！", this);
                    }
                }
                //开启相机权限
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showDialog("打开失败！", this);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Two paths share this method: PictureSelector results are only logged, and chooser
        // results are returned to whichever WebView callback is pending.
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("UPLOAD", "选择照片后 requestCode ====" + requestCode + " resultCode ==" + resultCode);
        if (intent != null) {
            Log.e("UPLOAD", "data ====" + intent.toString());
        }

        if (resultCode == RESULT_OK) {
            Log.e("UPLOAD", "选择照片后2");
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<?> selectList = PictureSelector.obtainMultipleResult(intent);
                    Log.e("UPLOAD", "选择照片后3");
                    Log.e("UPLOAD", "拿到选择的List" + selectList.toString());
                    break;
            }
        }

        //文件选择结果处理
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            Log.e("UPLOAD", "选择照片后4");
            // Nothing pending, for example when upLoadCancel already answered the callback during
            // a permission request.
            if (mUploadMessage == null && mFilePathCallback == null) return;

            // Null when the user cancelled or no intent came back; this value is used only by the
            // older single-Uri callback.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();


            // When both callbacks are set, the Android 5+ one is answered and the older one stays
            // pending.
            if (mFilePathCallback != null) {
                //5.0以上调用的方法
                Log.e("UPLOAD", "选择照片后666");
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                Log.e("UPLOAD", ">>>55555" + (result == null ? null : result.getPath()));
                //调用5.0以下的方法
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else {
            // Any other request code, including PictureConfig.CHOOSE_REQUEST, cancels a pending
            // upload with null so the WebView can open a chooser again.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        }
    }

    //5.0以后图片上传逻辑
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Log.e("UPLOAD", "onActivityResultAboveL===");
        // Repeats the caller's checks so the method does nothing if called another way.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mFilePathCallback == null) {
            return;
        }

        // Stays null on cancel, which tells the WebView that nothing was chosen.
        Uri[] results = null;

        if (resultCode == RESULT_OK) {
            // RESULT_OK with no data and no clip data is taken as a camera capture.
            if (intent == null || (intent.getData() == null && intent.getClipData() == null)) {
                // 拍照返回,使用指定的图片路径
                Log.e("UPLOAD", "指定路径 ===" + currentPhotoPath);
                results = new Uri[]{Uri.parse("file:///" + currentPhotoPath)};
            } else {
                Uri data = intent.getData();
                ClipData clipDataCamera = intent.getClipData();
                // Multi-select results carry clip data, giving one Uri for each item.
                if (clipDataCamera != null) {
                    results = new Uri[clipDataCamera.getItemCount()];
                    for (int i = 0; i < clipDataCamera.getItemCount(); i++)
                    {
                        ClipData.Item cameraItem = clipDataCamera.getItemAt(i);
                        results[i] = cameraItem.getUri();
                    }
                }
                // A single data Uri replaces the clip array; with three clip items and data set,
                // only one Uri is returned.
                if (data != null) {
                    Log.e("UPLOAD", "data===" + data.toString());
                    results = new Uri[]{data};
                }
            }
        }

        Log.e("UPLOAD", "拉去方法最后上传的uri===" + results);
        // Answering and then nulling lets the next chooser request store a fresh callback.
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
    }

    //相机权限提示框
    public void showDialog(String msg, Context context) {
        // Cancelable alert whose OK button does nothing more than close it; the text passed in is
        // followed by a request to allow the permissions.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(true);
        dialog.setTitle("权限被拒！");
        dialog.setMessage(msg + " 为不影响应用正常使用,请允许应用权限申请!");
        dialog.setPositiveButton(android.R.string.yes, (dialogInterface, which) -> {
        });
        dialog.create().show();
    }

    //相机权限获取判断
    private Boolean checkPermissionAndCamera() {
        // Checks against the application context; the boxed result is unboxed by the caller's
        // negation.
        int hasCameraPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);
        return hasCameraPermission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //注销网络监听
        netWorkListenHelper.unregister();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("ACT_Status", "onRestart");
    }


    @Override
    public void OnWebLoadStart(WebView webView, String url, Bitmap favicon) {
    }

    /**
     * CanCelRefreshing has no case of its own; it only runs the stop-refresh step in
     * handleMessage. Example: the home URL gives onTopPager "wap/index/index", and an asset URL
     * containing "www/android_error.html" gives "www/android_error.html".
     */
    @Override
    public void OnWebLoadFinish(WebView webView, String url) {
        //当网页加载结束时 停止刷新状态
        if (swipeRefreshLayout.isRefreshing()) {
            uiMessageHandler.sendEmptyMessage(CanCelRefreshing);
        }
        if (url.contains("wap")) {
            onTopPager = url.substring(url.indexOf("wap"));
            Log.e("UPLOAD", "OnWebLoadFinish" + onTopPager);
        } else if (url.contains("android_asset")){
            onTopPager = url.substring(url.indexOf("www"));
        } else {
            onTopPager = "";
        }
    }

    /**
     * Every call toasts the message.
     */
    @Override
    public void OnWebLoadError(String message, Boolean showErrorPage) {

        // With showErrorPage set, a second toast follows from SHOW_ERROR_PAGE through the handler.
        if (showErrorPage) {
            Log.e("UPLOAD", "显示错误页面");
           uiMessageHandler.sendEmptyMessage(SHOW_ERROR_PAGE);
            EGameUtils.ToastShow(getApplicationContext(), message);
        }else {
            EGameUtils.ToastShow(getApplicationContext(), message);
        }

    }

    /**
     * Called from the JS bridge and network callback threads, so the reload is posted to the
     * main-looper handler.
     */
    @Override
    public void OnWebRefresh() {
        uiMessageHandler.sendEmptyMessage(onRefresh);
    }

    @Override
    public void OnWebMessage(String message) {
        EGameUtils.ToastShow(getApplicationContext(), message);
    }

    /**
     * EnableRefreshing is sent first so the spinner stops even when the offline check returns
     * early; when online, the onRefresh message reloads the page.
     */
    @Override //下拉刷新
    public void onRefresh() {
        //结束当前的下拉刷新状态
        uiMessageHandler.sendEmptyMessage(EnableRefreshing);
        //网络不可用时不刷新
        if (!NetWorkListenHelper.isOnline(getApplicationContext())) {
            EGameUtils.ToastShow(getApplicationContext(), "网络访问异常,刷新失败!");
            return;
        }
        uiMessageHandler.sendEmptyMessage(onRefresh);
    }

    @Override
    public void onClick(View v) {
        Log.e("UPLOAD", "touch");
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType) {
        this.mUploadMessage = uploadFile;
        Log.e("UPLOAD", "调用openFileChooserCallBack");
        //存储基础权限申请
        openImageChooserActivity();
    }


    /*5.0以后的文件选择器处理*/
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returns true even when openImageChooserActivity cancels for a permission request,
        // because the callback was already answered with null.
        mFilePathCallback = filePathCallback;
        Log.e("UPLOAD", "调用openFileChooserCallBackAndroid5");
        openImageChooserActivity();
        return true;
    }

    //只有WebView滚动到顶部时才允许下拉刷新
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Checked on each touch-down: swipe-to-refresh is enabled only when the page is scrolled
        // to the top.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            swipeRefreshLayout.setEnabled(mWebView.getScrollY() <= 0);
        }
        // Returning false lets the WebView still receive the event and scroll.
        return false;
    }

    //WebView 下载监听
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only base64 data-URL images are saved; other downloads are ignored.
        if (!url.contains("base64,")) {
            return;
        }
        // The timestamp becomes part of the gallery title, for example "EGame_Share_" followed by
        // the date and time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String displayName = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        // "base64," has seven characters, so adding 7 to its index skips past it; for
        // "data:image/png;base64,AAAA" the index is 15 and decoding starts at 22.
        String saved = MediaStore.Images.Media.insertImage(
                getContentResolver(),
                convertString64ToImage(url.substring(url.indexOf("base64,") + 7)),
                "EGame_Share_" + displayName,
                "EGame"
        );
        // insertImage returns null when the bytes are no image or the gallery refused them.
        Toast.makeText(this, saved != null ? "图片成功保存至本地相册" : "图片保存失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * base64 图片转为 bitmap
    */
    private static Bitmap convertString64ToImage(String encoded) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        final byte[] decodedString = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
}
