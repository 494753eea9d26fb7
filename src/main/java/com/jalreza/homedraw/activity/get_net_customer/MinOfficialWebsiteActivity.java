/*
 * Hosts the logged-in user's web page in an X5 web view and connects it to native screens, WeChat
 * sharing and file picking. The page calls jsInteractionApp through the "jsObj" bridge. That
 * method stores the share fields and posts a message to MyHandler, which then opens an edit screen
 * or a share dialog. Picking an option in a share dialog builds the mini program path and
 * downloads the share image. The download listener posts back to the handler, which sends the
 * WeChat request with that bitmap. File inputs on the page go through onShowFileChooser, take and
 * onActivityResult, which pass the picked Uris to the stored callback and then clear it.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.valririo.common.GPActionCode;
import cn.valririo.common.ImageLoaderUtil;
import cn.valririo.common.LogUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.CustomShareDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.widget.X5WebView;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.JiaPersonalInfoActivity;
import com.jalreza.utils.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 微官网
 */
public class MinOfficialWebsiteActivity extends BaseTitleActivity {
    /**
     * Created in initViewDisplayHead; every WeChat request in shareWX and shareWXCircle is sent
     * through it.
     */
    private IWXAPI wxapi;
    /**
     * Set by onShowFileChooser and kept until the chooser result comes back. It is then invoked
     * once, with Uris or null, and set back to null.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Camera output target made by take(); it becomes the result when the camera returns RESULT_OK
     * with no data.
     */
    private Uri imageUri;
    /**
     * Created in initViewDisplayHead with no Looper argument, so it is bound to the thread running
     * that method; messages from the JS bridge and the image loader are handled there.
     */
    private MyHandler myHandler;
    /**
     * Set by downloadImage or share() just before a send. shareWX and shareWXCircle recycle it
     * after sending, so each share must set a new bitmap.
     */
    private Bitmap mBitmap;//所分享的图片
    /**
     * 小程序的路径
     */
    private String wxxcxPath;//分享到微信的时候，微信小程序的路径
    private String shareTitle;//分享时候的标题
    private String shareImage;//分享图片的地址
    /**
     * Read only by shareWXCircle; for the sp_fx command it is built natively instead of taken from
     * the page.
     */
    private String shareUrl;//分享h5时候的 地址
    /**
     * 方案id
     */
    private String schemeId;
    /**
     * 文章id
     */
    private String articleId;
    /**
     * 视频id
     */
    private String videoId;
    private String designerId;//设计师id

    /**
     * Must differ from REQUEST_EDIT_COMPANY_CODE and REQUEST_EDIT_USER_CODE, because
     * onActivityResult routes results by this value alone.
     */
    private final int FILECHOOSER_RESULTCODE = 10;

    /**
     * All message codes below go to one switch in MyHandler, so their values (100 to 400, 11, 12,
     * 2, 3) must stay distinct.
     */
    private final int SHARE_WGW_WHAT = 100;//微官网分享
    private final int SHARE_WZ_WHAT = 200;//文章分享
    private final int SHARE_AL_WHAT = 300;//整装方案分享
    private final int SVIDEO_AL_WHAT = 400;//视频分享

    /**
     * A completion message also carries the share target in arg1: 1 for a friend chat, 2 for the
     * timeline.
     */
    private final int DOWNLOAD_COMPLETE_WHAT = 11;//下载分享的图片成功
    private final int DOWNLOAD_FAIL_WHAT = 12;//下载分享的图片失败
    private final int EDIT_COMPANY_WHAT = 2;
    private final int EDIT_USER_WHAT = 3;
    private final int REQUEST_EDIT_COMPANY_CODE = 20;
    private final int REQUEST_EDIT_USER_CODE = 30;

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_min_official_website_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        viewHolder.mjsdk_head_title.setText("微官网");
        // The bridge is registered before loadUrl, so the page's scripts can reach jsObj from the
        // first load.
        viewHolder.web_view.addJavascriptInterface(new JavaScriptObject(), "jsObj");
        // The designerId query parameter is the current user's id, so a user must already be
        // logged in here.
        String url = String.format("http://server.vendor.example/files/jalreza6/weiguangwang/index.html?isDesigner=false&designerId=%s&is_weiliao=false", AccountManager.getInstance().getUser().getId());
        viewHolder.web_view.loadUrl(url);

        myHandler = new MyHandler();
    }

    /**
     * Calls from the page do not arrive on the UI thread, so every branch only stores fields and
     * posts to myHandler instead of touching views.
     */
    private class JavaScriptObject {
        public JavaScriptObject() {
        }

        @JavascriptInterface
        public void jsInteractionApp(String msg) {
            LogUtil.trace("jsInteractionApp, msg:" + msg);
            if (!TextUtils.isEmpty(msg)) {
                JSONObject jsonObject = JSONObject.parseObject(msg);
                String type = jsonObject.getString("type");
                if (TextUtils.equals(type, "editCompany")) {
                    myHandler.sendEmptyMessage(EDIT_COMPANY_WHAT);
                } else if (TextUtils.equals(type, "editDesigner")) {
                    myHandler.sendEmptyMessage(EDIT_USER_WHAT);
                } else {
                    // cmd is read only when type is neither editCompany nor editDesigner.
                    String cmd = jsonObject.getString("cmd");
                    if (TextUtils.equals(cmd, "wgw_fx")) {//微官网分享 return [cmd:wgw_fx]
                        myHandler.sendEmptyMessage(SHARE_WGW_WHAT);
                    } else if (TextUtils.equals(cmd, "wz_fx")) {//文章分享 return [cmd:wz_fx , img: “” , url: “” , title: “”]****
                        shareImage = jsonObject.getString("img");
                        shareTitle = jsonObject.getString("title");
                        shareUrl = jsonObject.getString("url");
                        articleId = jsonObject.getString("articleid");
                        myHandler.sendEmptyMessage(SHARE_WZ_WHAT);
                    } else if (TextUtils.equals(cmd, "al_fx")) {//整装方案分享[cmd:al_fx]
                        schemeId = jsonObject.getString("id");
                        shareImage = jsonObject.getString("img");
                        shareTitle = jsonObject.getString("title");
                        shareUrl = jsonObject.getString("url");
                        myHandler.sendEmptyMessage(SHARE_AL_WHAT);
                    } else if (TextUtils.equals(cmd, "sp_fx")) {//视频分享 return [{cmd: "sp_fx", img: "", url: "", title: "", videoId: "", designerId: ""}]
                        videoId = jsonObject.getString("videoId");
                        designerId = jsonObject.getString("designerId");
                        shareImage = jsonObject.getString("img");
                        shareTitle = jsonObject.getString("title");
                        // The URL uses the logged-in user's id for designerId, not the designerId
                        // value sent by the page.
                        shareUrl = String.format("http://server.vendor.example/files/jalreza6/guidanceManual/video/detail.html?is_type=pyq&id=%s&designerId=%s", videoId, AccountManager.getInstance().getUser().getId());
                        myHandler.sendEmptyMessage(SVIDEO_AL_WHAT);
                    }

                }

            }
        }
    }

    /**
     * The holder returned by initViewHolder, extended with the web view that the page is loaded
     * into.
     */
    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;
    }


    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // This client updates the title bar from the page and handles file inputs.
        viewHolder.web_view.setWebChromeClient(new MyWebChromeClient());
        // The right title-bar text starts the same whole-site share as the wgw_fx command.
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    @Override
    public void finish() {
        if (viewHolder.web_view.canGoBack()) {
            viewHolder.web_view.goBack();
        } else {
            super.finish();
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHARE_WGW_WHAT:
                    share();
                    break;
                case SHARE_WZ_WHAT:
                    shareWZ();
                    break;
                case SHARE_AL_WHAT:
                    shareAL();
                    break;
                case SVIDEO_AL_WHAT:
                    shareVideo();
                    break;
                case DOWNLOAD_COMPLETE_WHAT:
                    hideProgressDialog();
                    // arg1 1 sends a mini program card to a chat using wxxcxPath. arg1 2 sends a
                    // web page to the timeline using shareUrl. Any other value only hides the
                    // progress dialog.
                    if (msg.arg1 == 1) {
                        shareWX(mBitmap, shareTitle, wxxcxPath);
                    } else if (msg.arg1 == 2) {
                        shareWXCircle(mBitmap, shareTitle);
                    }
                    break;
                case DOWNLOAD_FAIL_WHAT:
                    hideProgressDialog();
                    ToastUtil.showMessage("分享图片加载失败");
                    break;
                case EDIT_COMPANY_WHAT:
                    // The result comes back to onActivityResult under REQUEST_EDIT_COMPANY_CODE,
                    // and the page is reloaded.
                    IntentUtil.getInstance().startActivityForResult(activity, EditCompanyInfoActivity.class, REQUEST_EDIT_COMPANY_CODE);
                    break;
                case EDIT_USER_WHAT:
                    IntentUtil.getInstance().startActivityForResult(activity, JiaPersonalInfoActivity.class, REQUEST_EDIT_USER_CODE);
                    break;
            }
        }
    }

    /**
     * 下载图片
     */
    private void downloadImage(final int type) {
        // Loads shareImage and passes type through to arg1. Both the failure and completion
        // callbacks post to the handler, which hides the progress dialog shown before this call.
        ImageLoaderUtil.getInstance().loadImage(shareImage, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                myHandler.sendEmptyMessage(DOWNLOAD_FAIL_WHAT);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Stored in the field because the Message carries only the int target, not the
                // bitmap.
                mBitmap = bitmap;
                Message message = myHandler.obtainMessage();
                message.what = DOWNLOAD_COMPLETE_WHAT;
                message.arg1 = type;
                myHandler.sendMessage(message);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void shareAL() {
        // The handler runs when a dialog option is clicked. The chat views lead to
        // downloadImage(1), the timeline views to downloadImage(2), and any other view does
        // nothing.
        final CustomShareDialog dialog = new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View view) {
                wxxcxPath = "pages/index/index?planid=" + schemeId + "&isfanan=1&designerid=" + AccountManager.getInstance().getUser().getId();
                // Replaces the title that came from the page with fixed text, so both share
                // targets use it.
                shareTitle = "整装方案展示";
                switch (view.getId()) {
                    case R.id.txt_wechat:
                    case R.id.img_wechat:
                        showProgressDialog();
                        downloadImage(1);
                        break;
                    case R.id.txt_wxcircle:
                    case R.id.img_wxcircle:
                        showProgressDialog();
                        downloadImage(2);
                        break;
                }
            }
        });
        dialog.show();
    }


    private void shareWZ() {
        final CustomShareDialog dialog = new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View view) {
                // Unlike shareAL, the title from the page is kept; only the mini program path is
                // built here.
                wxxcxPath = "pages/index/index?designerid=" + AccountManager.getInstance().getUser().getId() + "&is=1&articleid=" + articleId;
                switch (view.getId()) {
                    case R.id.txt_wechat:
                    case R.id.img_wechat:
                        showProgressDialog();
                        downloadImage(1);
                        break;
                    case R.id.txt_wxcircle:
                    case R.id.img_wxcircle:
                        showProgressDialog();
                        downloadImage(2);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void shareVideo() {
        final CustomShareDialog dialog = new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View view) {
                // Path built from the videoId sent by the page and the logged-in user's id.
                wxxcxPath = "pages/index/index?videoId=" + videoId + "&designerid=" + AccountManager.getInstance().getUser().getId();
                switch (view.getId()) {
                    case R.id.txt_wechat:
                    case R.id.img_wechat:
                        showProgressDialog();
                        downloadImage(1);
                        break;
                    case R.id.txt_wxcircle:
                    case R.id.img_wxcircle:
                        showProgressDialog();
                        downloadImage(2);
                        break;
                }
            }
        });
        dialog.show();
    }

    private void share() {
        // Uses a bundled drawable, so there is no download and no progress dialog, and it always
        // shares to a friend chat.
        wxxcxPath = "pages/index/index?isfenxiang_wgw=true&designerid=" + AccountManager.getInstance().getUser().getId();
        shareTitle = "让您轻松知道您家装修需要怎么做，花多少钱，花在哪。";
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_min_official_web_thumb);
        shareWX(mBitmap, shareTitle, wxxcxPath);
    }

    /**
     * 以小程序的形式分享给微信好友
     *
     * @param bitmap 缩略图
     * @param title  标题
     * @param path   小程序页面路径
     */
    private void shareWX(Bitmap bitmap, String title, String path) {
        WXMiniProgramObject wxxcx = new WXMiniProgramObject();
        wxxcx.webpageUrl = "http://www.vendor.example"; //兼容低版本的网页链接
        wxxcx.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        wxxcx.userName = "YOUR_MINI_PROGRAM_ID";// 小程序原始id
        wxxcx.path = path;               //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        LogUtil.trace("path = " + wxxcx.path);
        WXMediaMessage msg = new WXMediaMessage(wxxcx);
        msg.title = title;                    // 小程序消息title
        // Converts the thumbnail to bytes with a size argument of 128 * 1000, larger than the 32 *
        // 1000 used for the timeline share.
        msg.thumbData = Utils.getBitmapContent(bitmap, 128 * 1000, true);// 小程序消息thumbData
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话
        wxapi.sendReq(req);
        // The bitmap is unusable after this; callers pass mBitmap, so the field must be replaced
        // before the next send.
        bitmap.recycle();
    }

    /**
     * 以网页的形式分享到微信朋友圈
     *
     * @param bitmap 缩略图
     * @param title  标题
     */
    private void shareWXCircle(Bitmap bitmap, String title) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Comes from the last wz_fx or al_fx message, or is built natively for sp_fx.
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.thumbData = Utils.getBitmapContent(bitmap, 32 * 1000, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
        bitmap.recycle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Chooser results go to the stored web callback; the two edit codes only refresh the page.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadCallbackAboveL == null)
                return;
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            }
        } else if (requestCode == REQUEST_EDIT_COMPANY_CODE) {
            // Reloads whatever the resultCode is, so the page shows edits saved on the other
            // screen.
            viewHolder.web_view.reload();
        } else if (requestCode == REQUEST_EDIT_USER_CODE) {
            viewHolder.web_view.reload();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }
        // results stays null on cancel, and the callback then receives null. With RESULT_OK and a
        // null intent it becomes {imageUri}, the camera file from take().
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Neither a data string nor clip data usually means the camera wrote to imageUri
                // instead of returning data.
                if (TextUtils.isEmpty(dataString) && (clipData == null)) {
                    results = new Uri[]{imageUri};
                } else {
                    // Example: a clip with two items and no data string gives an array of two
                    // Uris.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // When a data string is present, its single Uri replaces any array built from
                    // clipData.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
        }
        // Both branches invoke the callback and then clear it, so the next file input can store a
        // new one.
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    private void take() {
        // Temporary folder under Utils.getMySystemPath(), created if missing.
        File imageStorageDir =
                new File(Utils.getMySystemPath(), "temp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        // The name uses the current millis, e.g. IMG_<millis>.jpg, so each call gets a new file
        // and imageUri points to it.
        File file = new File(imageStorageDir + File.separator + "IMG_"
                + String.valueOf(System.currentTimeMillis()) + ".jpg");
        imageUri = Uri.fromFile(file);
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent for each activity that handles image capture, each told to write to
        // imageUri.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }
        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent,
                "Image Chooser");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                cameraIntents.toArray(new Parcelable[]{}));
        // The pick returns to onActivityResult under FILECHOOSER_RESULTCODE.
        startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE);
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Replaces the initial title with the loaded page's title.
            viewHolder.mjsdk_head_title.setText(title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true means the app takes charge of calling filePathCallback.
            // fileChooserParams is not read, so every file input opens the image chooser.
            mUploadCallbackAboveL = filePathCallback;
            take();
            return true;
        }
    }
}
