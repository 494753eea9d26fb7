/*
 * Hosts a web page listing fit-out schemes in an X5 web view and shares the scheme the page picks
 * to WeChat. The page calls jsObj.jsInteractionApp with JSON describing a scheme. That call stores
 * the id, image, title and url, then posts SHARE_WHAT to a Handler so the share dialog opens on
 * the thread that created the Handler. Choosing chat or timeline downloads the scheme image, and a
 * second message routes the result to shareWX or shareWXCircle. mBitmap carries the downloaded
 * image between the load callback and the handler.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.valririo.widget.X5WebView;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class SchemeListActivity extends BaseTitleActivity {
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    private JavaScriptObject mJSObject;
    private MyHandler myHandler;
    /**
     * Set only by jsInteractionApp; downloadImage loads this URL, so the share dialog never opens
     * before the page has sent a scheme.
     */
    private String shareSchemeImage;
    private String shareSchemeUrl;
    private String shareSchemeTitle;

    private Bitmap mBitmap;

    private IWXAPI wxapi;

    private String schemeId;

    /**
     * Handler message codes: SHARE_WHAT opens the share dialog, and the other two report the
     * result of the image download.
     */
    private final int SHARE_WHAT = 1;
    private final int DOWNLOAD_COMPLETE_WHAT = 10;
    private final int DOWNLOAD_FAIL_WHAT = 11;

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_essay_activity;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // Created with no Looper argument, so it is bound to the thread running this method;
        // messages posted from the JavaScript bridge are handled there.
        myHandler = new MyHandler();
        mJSObject = new JavaScriptObject();
        viewHolder.web_view.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled first, and the page reaches the bridge object under the name
        // "jsObj".
        viewHolder.web_view.addJavascriptInterface(mJSObject, "jsObj");
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);

        viewHolder.mjsdk_head_title.setText("整装方案获客");
        viewHolder.web_view.loadUrl("http://server.vendor.example/files/app6/scheme/list.html?deviceFlag=App");
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The page title replaces the header text set in initViewDisplayHead as soon as
                // the page reports its title.
                viewHolder.mjsdk_head_title.setText(s);
            }
        });
    }

    @Override
    public void finish() {
        // Back and finish() step through web history first; the activity only closes when there is
        // no earlier page.
        if (viewHolder.web_view.canGoBack()) {
            viewHolder.web_view.goBack();
        } else {
            super.finish();
        }
    }

    private void share() {
        new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View v) {
                switch (v.getId()) {
                    case R.id.img_wechat:
                    case R.id.txt_wechat:
                        // The progress dialog stays up until MyHandler receives the download
                        // result. The argument 1 or 2 is returned in msg.arg1 to pick chat or
                        // timeline.
                        showProgressDialog();
                        downloadImage(1);
                        break;
                    case R.id.img_wxcircle:
                    case R.id.txt_wxcircle:
                        showProgressDialog();
                        downloadImage(2);
                        break;
                }
            }
        }).show();
    }

    /**
     * Load callbacks post to myHandler instead of sharing directly, so all UI work and WeChat
     * calls happen in handleMessage.
     */
    private void downloadImage(final int type) {
        ImageLoaderUtil.getInstance().loadImage(shareSchemeImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                myHandler.sendEmptyMessage(DOWNLOAD_FAIL_WHAT);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The bitmap is kept in a field because a Message only carries the int type in
                // arg1.
                mBitmap = loadedImage;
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

    private void shareWX(Bitmap bitmap) {
        WXMiniProgramObject object = new WXMiniProgramObject();
        object.webpageUrl = "http://www.vendor.example";
        object.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        object.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
        // Both the scheme id from the page and the current user's id are put into the mini-program
        // path, together with isfanan=1.
        object.path = "pages/index/index?planid=" + schemeId + "&isfanan=1&designerid=" + AccountManager.getInstance().getUser().getId();
        LogUtil.trace("path = " + object.path);

        WXMediaMessage message = new WXMediaMessage(object);
        message.title = "整装方案展示";
        // The chat card uses the downloaded image as its thumbnail, with 128 * 1000 passed as the
        // size argument.
        message.thumbData = Utils.getBitmapContent(bitmap, 128 * 1000, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
    }

    private void shareWXCircle(Bitmap bitmap) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        // The timeline gets a plain web page link built from the page's url field, not a
        // mini-program card.
        webpageObject.webpageUrl = shareSchemeUrl;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = "整装方案展示";
        // The timeline thumbnail is given a smaller size argument than the chat card: 32 * 1000.
        message.thumbData = Utils.getBitmapContent(bitmap, 32 * 1000, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last downloaded share image; it is recycled only once and the field is
        // cleared.
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHARE_WHAT:
                    share();
                    break;
                case DOWNLOAD_COMPLETE_WHAT:
                    hideProgressDialog();
                    // arg1 holds the type passed to downloadImage: 1 shares to chat and 2 to the
                    // timeline; any other value does nothing.
                    if (msg.arg1 == 1) {
                        shareWX(mBitmap);
                    } else if (msg.arg1 == 2) {
                        shareWXCircle(mBitmap);
                    }
                    break;
                case DOWNLOAD_FAIL_WHAT:
                    hideProgressDialog();
                    ToastUtil.showMessage("分享图片加载失败");
                    break;
            }
        }
    }

    private class JavaScriptObject {
        @JavascriptInterface
        public void jsInteractionApp(String msg) {
            LogUtil.trace("jsInteractionApp, msg:" + msg);
            // An empty message is ignored. Otherwise the JSON fields id, img, title and url
            // overwrite the previous scheme's values before the dialog is requested.
            if (!TextUtils.isEmpty(msg)) {
                JSONObject object = JSONObject.parseObject(msg);
                schemeId = object.getString("id");
                shareSchemeImage = object.getString("img");
                shareSchemeTitle = object.getString("title");
                shareSchemeUrl = object.getString("url");
                // The dialog is not opened here but through the Handler, so it shows on the
                // Handler's thread and not the bridge's calling thread.
                myHandler.sendEmptyMessage(SHARE_WHAT);
            }
        }
    }

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;
    }
}
