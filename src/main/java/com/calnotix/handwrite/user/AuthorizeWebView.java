/*
 * Runs an authorization page from urls.getAuthorizeUrl inside a WebView that starts with no
 * cookies, web databases or cache. A load dialog shown in onCreate is updated by sending numbered
 * Messages to CommonDialog.refreshLoadDialogHandler as pages start, fail and finish. Every page
 * start and finish is checked against a fixed URL pattern. The first match clears file.IMAGEDIR,
 * sets result code 44 and closes the activity. When the page asks for a file, both old and new
 * WebView hooks open a camera or gallery dialog. The picked Uri goes back through
 * onActivityResult, and a cancelled dialog answers the waiting callback with null.
 */
package com.calnotix.handwrite.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnotix.handwrite.R;
import com.calnotix.handwrite.common.errorlog;
import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.urls;
import com.calnotix.handwrite.common.utils;
import com.calnotix.handwrite.utils.CommonDialog;

import java.io.File;
import java.util.regex.Pattern;

public class AuthorizeWebView extends Activity {
    private WebView authorizeWebView;
    private String loadurlstr;

    /**
     * Request codes that tell onActivityResult whether the camera or the gallery picker is
     * returning.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CHOOSE = 2;
    /**
     * Set by openCamera before the camera starts; the camera writes there because of EXTRA_OUTPUT,
     * and both result paths hand this Uri back.
     */
    private Uri cameraUri;
    /**
     * Pending callback from onShowFileChooser, holding an array of Uris; it is cleared once a
     * result or null has been delivered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Pending callback from the openFileChooser hooks, holding a single Uri; it is cleared the
     * same way after delivery.
     */
    private ValueCallback<Uri> uploadMessage;
    private boolean isError = false;



    /**
     * Set true before the first load and false once the target URL is seen, so the
     * close-with-result path runs at most once.
     */
    private Boolean isWaitingForAuthorize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog shown here is the one that later handler messages update.
        CommonDialog.showLoadDialog(this,R.string.dialog_tip2);

        setupView();
    }

    private void setupView(){
        isWaitingForAuthorize = true;
        //放宽VmPolicy，以便把file:// Uri交给系统相机
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        setContentView(R.layout.webview);
        authorizeWebView = findViewById(R.id.holderWebView);

        // Settings and both clients must be in place before loadUrl so the first page already uses
        // them.
        setWebViewSettings();
        initWebClient();
        setWebClient();

        // Code 2 carries the dialog_tip3 string as obj for the load dialog.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = getResources().getString(R.string.dialog_tip3);
        CommonDialog.refreshLoadDialogHandler.sendMessage(msg);

        loadurlstr = urls.getAuthorizeUrl();
        authorizeWebView.loadUrl(loadurlstr);
    }

    private void setWebViewSettings(){
        //清除cookie和缓存
        CookieSyncManager.createInstance(this);
        // Removing cookies, the webview databases and the cache means each authorization starts
        // with no earlier session.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.createInstance(AuthorizeWebView.this);
        CookieManager.getInstance().removeAllCookie();
        this.deleteDatabase("webview.db");
        this.deleteDatabase("webviewCache.db");
        authorizeWebView.clearCache(true);
        WebSettings webSettings = authorizeWebView.getSettings();
        //支持js
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(true);						//设置可以访问文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);		//不允许file页面跨源访问
        webSettings.setLoadsImagesAutomatically(true);				//支持自动加载图片

    }

    private void initWebClient() {                //选择图片：onShowFileChooser和openFileChooser都转到图片选择
        // The three openFileChooser signatures carry no @Override and all fill uploadMessage,
        // while onShowFileChooser fills uploadMessageAboveL; every one ends in the same camera or
        // gallery dialog.
        authorizeWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true means this code must later call filePathCallback, which
                // onActivityResultAboveL or the cancel listener does.
                return true;
            }

        });
    }

    private void setWebClient(){
        authorizeWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("xxxx","shouldOverrideUrlLoading: "+url);
                // 使用自带webView中打开
                view.loadUrl(url);
                return true;
            }

            // Title of the current back/forward history entry, or an empty string when there is
            // none; used only for logging.
            private String getWebTitle() {
                WebBackForwardList forwardList = authorizeWebView.copyBackForwardList();
                WebHistoryItem item = forwardList.getCurrentItem();
                if (item != null) {
                    return item.getTitle();
                } else {
                    return "";
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isError = false;
                super.onPageStarted(view, url, favicon);
                errorlog.writelog("AuthorizeWebview-----onPageStarted()");
                Log.d("xxxx", "onPageStarted: "+url);
                if(isWaitingForAuthorize){
                    Pattern authorizeNext = Pattern.compile("^.*?/h5/#/pages/test/test\\?appid=18$");
                    boolean isTarget = authorizeNext.matcher(url).matches();
                    if(isTarget){
                        // Clears file.IMAGEDIR, the folder openCamera writes photos into.
                        file.deleteDirectory(file.IMAGEDIR);
                        isWaitingForAuthorize = false;
                        // 44 is the result code a caller that started this activity for a result
                        // receives.
                        setResult(44);
                        finish();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                errorlog.writelog("AuthorizeWebview-----onReceivedError()");
                isError = true;
                // Code 3 with the dialog_tip6 string goes to the same load dialog handler.
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = AuthorizeWebView.this.getResources().getString(R.string.dialog_tip6);
                CommonDialog.refreshLoadDialogHandler.sendMessage(msg);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                errorlog.writelog("AuthorizeWebview-----onReceivedHttpError()");
                Log.d("onReceivedHttpError","onReceivedHttpError");
                // The WebView calls this for HTTP error statuses of 400 and up, and it sends the
                // same code-3 message as onReceivedError.
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = AuthorizeWebView.this.getResources().getString(R.string.dialog_tip6);
                CommonDialog.refreshLoadDialogHandler.sendMessage(msg);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = getWebTitle();
                Message msg = Message.obtain();
                // Code 1, with no obj, is sent after every finished page.
                msg.what = 1;
                CommonDialog.refreshLoadDialogHandler.sendMessage(msg);
                errorlog.writelog("AuthorizeWebview-----onPageFinished()");
                Log.d("xxxx", "onPageFinished: "+url);
                Log.d("xxxx", "getWebTitle: "+title);

                // The same target check as in onPageStarted; whichever callback sees the URL first
                // closes the activity.
                if(isWaitingForAuthorize){
                    Pattern authorizeNext = Pattern.compile("^.*?/h5/#/pages/test/test\\?appid=18$");
                    boolean isTarget = authorizeNext.matcher(url).matches();
                    if(isTarget){
                        file.deleteDirectory(file.IMAGEDIR);
                        isWaitingForAuthorize = false;
                        isError = false;
                        setResult(44);
                        finish();
                    }

                }

            }
        });
    }
    // 打开图库或相机选择图片
    private void openImageChooserActivity() {
        selectImage();
    }

    private void openCamera() {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // file.IMAGEDIR is joined with no separator, so it must end in one for the photo to
            // land inside that folder; the millisecond count keeps names distinct.
            String photoPath = file.IMAGEDIR+System.currentTimeMillis() + ".jpg";
            File photoFile = new File(photoPath);
            // A missing photo gets its parent folders created; an existing file with the same name
            // is deleted so the camera writes a fresh one.
            if (!photoFile.exists()) {
                photoFile.getParentFile().mkdirs();
            }else if(photoFile.exists()){
                photoFile.delete();
            }
            cameraUri = Uri.fromFile(photoFile);
            i.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(i, REQUEST_CAMERA);
    }

    private void choosePicture() {
        // Asks any app that can return an image, and Intent.createChooser with a null title lets
        // the user pick which app.
        Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imageIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(imageIntent, null), REQUEST_CHOOSE);
    }

    private Uri afterChoosePic(Intent data){
        // Accepts the pick when the path ends in .png or .jpg in either case, or when the resolver
        // reports image/png or image/jpeg. A content path like .../media/42 with type image/jpeg
        // passes, while a .gif with type image/gif gets the toast and null. Null data also gives
        // null.
        if (data != null) {//!=null说明使用的是相册的图片
            String picPath = data.getData().getPath();
            String picType = getContentResolver().getType(data.getData());// 图库返回的content地址多半没有扩展名
            if ((picPath == null ||
                    !(picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG")))
                    && !("image/png".equals(picType) || "image/jpeg".equals(picType))) {
                utils.toast(this, R.string.toast_tip27, "short");
                return null;
            } else {
                return data.getData();
            }
        }
        return null;
    }

    private class ReOnCancelListener  implements DialogInterface.OnCancelListener{

        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Dismissing the dialog without a choice answers whichever callback is waiting with
            // null, so the WebView is not left waiting on its file request.
            if (uploadMessage != null){
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null){
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    private void selectImage() {
        // Index 0 opens the camera and index 1 the gallery, matching the switch cases below.
        String[] items = {"拍照","图库"};
        new AlertDialog.Builder(this).setOnCancelListener(new ReOnCancelListener()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        choosePicture();
                        break;
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The array-callback path runs first; the single-Uri path then runs only if uploadMessage
        // is set, and only that path reaches super.onActivityResult.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        }
        if (uploadMessage == null) {

            return;
        }
        Uri result = null;
        // Any cancel or unknown request leaves result null, and null is still delivered below.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The camera returns no data Uri when EXTRA_OUTPUT is set, so the Uri saved in
            // openCamera is used.
            result = cameraUri;
            Log.e("onActivityResult: ", result.toString());
        }

        //可以在这里对data进行别的处理
        if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
            // Gallery picks on this path go through the png/jpeg filter and may become null with a
            // toast.
            result = this.afterChoosePic(data);
        }

        uploadMessage.onReceiveValue(result);
        uploadMessage = null;


        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            results = new Uri[]{cameraUri};
        }
        // Unlike the single-Uri path, the gallery result here is not filtered by type; any
        // non-null data string becomes the only entry.
        if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Delivers null when the request was cancelled or returned nothing, which ends the page's
        // file request without a file.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

}
