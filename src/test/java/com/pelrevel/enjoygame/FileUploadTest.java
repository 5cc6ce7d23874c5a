/*
 * Drives the activity's file-input handling the way a page does: it calls the chrome client
 * installed on the activity's WebView, then answers the started chooser through Robolectric's
 * shadow activity. setUp builds a fresh activity for each test. pick() opens a chooser whose
 * callback records the answer, and answered() reads that answer back, so answered() may only
 * follow a pick() that has been answered. chooser() pops the next activity started for result and
 * checks its request code, so each call uses up one start.
 */
package com.pelrevel.enjoygame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.luck.picture.lib.config.PictureConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The page's file input, reached through the WebView's chrome client as the page reaches it. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    /**
     * The Uri that every picking result hands back.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    private FragementMainActivity activity;
    private ShadowActivity shadowActivity;
    private EGameWebChromeClient chrome;
    private WebView webView;
    /**
     * Null until the callback runs. The one-element box lets a null Uri[] answer be told apart
     * from no answer at all, since answered() fails on a null box.
     */
    private Object[] answer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragementMainActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
        webView = activity.findViewById(R.id.fragment_main_webview);
        // The cast requires the activity to install an EGameWebChromeClient; any other client
        // makes every test fail here.
        chrome = (EGameWebChromeClient) shadowOf(webView).getWebChromeClient();
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private void grantAll() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private void pick() {
        answer = null;
        // The FileChooserParams passed through is null. assertTrue requires the request to be
        // accepted, with the answer to come later.
        assertTrue(chrome.onShowFileChooser(webView, uris -> {
            // The WebView throws when a chooser callback is answered twice.
            assertNull("answered twice", answer);
            answer = new Object[]{uris};
        }, null));
    }

    private Uri[] answered() {
        return (Uri[]) answer[0];
    }

    private Intent chooser() {
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        // The file chooser must be started with request code 10000. receiveResult sends results
        // back under the same code.
        assertEquals(10000, started.requestCode);
        return started.intent;
    }

    @Test
    public void missingPermissionAnswersNullAndAsksForIt() {
        // Without storage permission the page is answered null at once and storage is requested
        // first. Once storage is granted, the next pick asks for the camera instead.
        pick();
        assertNull(answered());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
        // A cancel under another request code must not answer the page again; the callback's
        // answered-twice check would catch it.
        shadowActivity.callOnActivityResult(1, Activity.RESULT_CANCELED, null);

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick();
        assertNull(answered());
        assertEquals(Manifest.permission.CAMERA,
                shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deniedPermissionShowsTheDialog() {
        pick();
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        // Denying both entries of the request leads to the alert dialog whose title is checked
        // next.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void galleryPickReachesThePage() {
        grantAll();
        pick();
        Intent chooser = chooser();
        // The chooser carries the gallery intent as EXTRA_INTENT and any camera intents as
        // EXTRA_INITIAL_INTENTS.
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertArrayEquals(new Uri[]{PICKED}, answered());
    }

    @Test
    public void cameraPhotoClipDataAndCancelReachThePage() {
        grantAll();
        // Registers one ACTION_IMAGE_CAPTURE handler, so exactly one camera intent is offered.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        pick();
        Intent chooser = chooser();
        Parcelable[] cameraIntents = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, cameraIntents.length);
        // No file:// Uri goes to the camera app: Android 7+ refuses it.
        Uri output = ((Intent) cameraIntents[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Many camera apps answer with an empty intent.
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // When the result has no data, the answer is the file the camera was told to write. Its
        // name starts with JPEG_ and it already exists on disk.
        File photo = new File(answered()[0].getPath());
        assertTrue(photo.getName().startsWith("JPEG_") && photo.isFile());

        pick();
        // Results from a multi-select arrive as ClipData, and both items must reach the page in
        // their order.
        ClipData clip = ClipData.newRawUri("", PICKED);
        clip.addItem(new ClipData.Item(Uri.parse("content://media/external/images/media/8")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowActivity.receiveResult(chooser(), Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[]{PICKED, clip.getItemAt(1).getUri()}, answered());

        pick();
        // A cancelled result is answered null even though the intent carries a Uri.
        shadowActivity.receiveResult(chooser(), Activity.RESULT_CANCELED, new Intent().setData(PICKED));
        assertNull(answered());
    }

    @Test
    public void olderFormGetsItsUri() {
        grantAll();
        Uri[] got = new Uri[1];
        // The older form is given a single Uri, not an array.
        chrome.openFileChooser(uri -> got[0] = uri, "image/*", "");
        shadowActivity.receiveResult(chooser(), Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals(PICKED, got[0]);
    }

    @Test
    public void pictureSelectorResultIsLoggedAndCancelsAPendingUpload() {
        grantAll();
        pick();
        // A PictureConfig.CHOOSE_REQUEST result is logged under UPLOAD and also answers the
        // still-open chooser with null.
        shadowActivity.callOnActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, new Intent());
        assertNull(answered());
        assertTrue(ShadowLog.getLogsForTag("UPLOAD").stream().anyMatch(l -> l.msg.equals("拿到选择的List[]")));
    }

    @Test
    public void consoleMessagesAreLoggedUnderUpload() {
        // onConsoleMessage returns true and writes the message, its line and its source to the
        // UPLOAD log.
        assertTrue(chrome.onConsoleMessage(new ConsoleMessage("hi", "game.js", 3, ConsoleMessage.MessageLevel.LOG)));
        assertTrue(ShadowLog.getLogsForTag("UPLOAD").stream().anyMatch(l -> l.msg.contains("hi -- From line 3 of game.js")));
    }
}
