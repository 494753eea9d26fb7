/*
 * Shows a web page listing the logged-in user's videos and shares a chosen video to WeChat. The
 * page calls jsInteractionApp with a JSON command. For the share command, the bridge stores the
 * video id, designer id and title, then opens a share dialog on the UI thread. The dialog choice
 * becomes a Handler message (1 for a chat, 2 for the timeline) that carries the image URL. The
 * handler loads that image and builds the WeChat request: a mini-program card for chats, or a web
 * page link for the timeline. videoId and videoTitle are shared state, so each share uses the
 * values from the most recent command.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MySelfVideoGeneralizeActivity extends BaseTitleActivity {
    /**
     * The same holder is returned by initViewHolder and used for every view access below; web_view
     * is the only view it adds to the title holder.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    /**
     * Handler() with no argument binds to the Looper of the thread that builds the activity, so
     * handleMessage runs on that thread.
     */
    MyHandler mHandler = new MyHandler();
    /**
     * Set in initViewDisplayHead; both share builders call sendReq on it, so a share must not
     * happen before that method has run.
     */
    private IWXAPI wxapi;

    /**
     * These fields are written by the bridge and read when a share request is built; designerId is
     * stored, but the shares use the logged-in user's id instead.
     */
    private String videoId;
    private String designerId;
    private String videoTitle;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // This fixed title is also restored by onReceivedTitle whenever the page reports an empty
        // title.
        viewHolder.mjsdk_head_title.setText("视频推广");
        // The interface is added before loadUrl, so the page's script can reach jsObj from its
        // first load.
        viewHolder.web_view.addJavascriptInterface(new JavaScriptObject(), "jsObj");
        initWebSetting();

        // The logged-in user's id is passed as designerId, so the list page is scoped to that
        // user.
        String url = "http://server.site.example/files/app6/guidanceManual/video/list.html" +
                "?is_type=app&designerId=" + AccountManager.getInstance().getUser().getId();
        viewHolder.web_view.loadUrl(url);

        viewHolder.mjsdk_nav_right_txt.setVisibility(View.GONE);
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
    }

    protected void initWebSetting() {
        viewHolder.web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                // Both branches confirm the prompt and return true, which reports it as handled to
                // the web view.
                if (defaultValue.contains("File") || message.contains("File")) {
                    result.confirm();
                    return true;
                }

                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The progress dialog is closed only at 100, not at any partial value.
                if (progress == 100) {
                    hideProgressDialog();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the header text while that page is shown.
                if (!TextUtils.isEmpty(title)) {
                    viewHolder.mjsdk_head_title.setText(title);
                } else {
                    viewHolder.mjsdk_head_title.setText("视频推广");
                }
            }
        });

        viewHolder.web_view.setWebViewClient(new JiaWebViewClient(activity));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_quote_generalize_activity;
    }

    /**
     * Back navigation first walks the web view's history. With a list page followed by a detail
     * page, the first call returns to the list and the second closes the activity.
     */
    @Override
    public void finish() {
        if (viewHolder.web_view.canGoBack()) {
            viewHolder.web_view.goBack();
        } else {
            super.finish();
        }
    }

    private void share(final String imgUrl) {
        new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View v) {
                // The message is obtained from mHandler, so sendMessage delivers it back to that
                // handler.
                Message message = mHandler.obtainMessage();

                Bundle bundle = new Bundle();
                bundle.putString("imgUrl", imgUrl);
                message.setData(bundle);

                int id = v.getId();
                // The text and the icon of each option act the same. A tap on any other view sends
                // nothing.
                if (id == R.id.txt_wechat || id == R.id.img_wechat) {
                    message.what = 1;
                    mHandler.sendMessage(message);
                } else if (id == R.id.txt_wxcircle || id == R.id.img_wxcircle) {
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            }
        }).show();
    }

    private class JavaScriptObject {
        @JavascriptInterface
        public void jsInteractionApp(String msg) {
            LogUtil.trace("jsInteractionApp, msg:" + msg);

            if (!TextUtils.isEmpty(msg)) {
                JSONObject jsonObject = JSONObject.parseObject(msg);
                String cmd = jsonObject.getString("cmd");
                // Only the "sp_fx" command is acted on; any other cmd is logged and ignored.
                if (cmd.equals("sp_fx")) {
                    videoId = jsonObject.getString("videoId");
                    designerId = jsonObject.getString("designerId");
                    videoTitle = jsonObject.getString("title");
                    final String imgUrl = jsonObject.getString("img");
                    // The bridge runs off the main thread, and the dialog needs the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            share(imgUrl);
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns message codes into shares: 1 sends to a chat and 2 sends to the timeline. Both read
     * the image URL from the message bundle under "imgUrl".
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    String imgUrl = msg.getData().getString("imgUrl");
                    getVideoImage_shareWX(imgUrl);
                    break;

                case 2:
                    String imgUrl2 = msg.getData().getString("imgUrl");
                    getVideoImage_shareWXCircle(imgUrl2);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Loads the share image asynchronously. The progress dialog is shown when loading starts and
     * hidden once shareWX has run, whether the load succeeded or failed.
     */
    private void getVideoImage_shareWX(String imgUrl) {
        ImageLoaderUtil.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showProgressDialog();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Shares with the default thumbnail.
                shareWX(null);
                hideProgressDialog();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                shareWX(bitmap);
                hideProgressDialog();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Works like the chat variant, except that on failure it decodes the bundled thumbnail here,
     * because shareWXCircle has no null fallback of its own.
     */
    private void getVideoImage_shareWXCircle(String imgUrl) {
        ImageLoaderUtil.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                showProgressDialog();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                shareWXCircle(BitmapFactory.decodeResource(getResources(), R.drawable.img_share_manual_thumb));
                hideProgressDialog();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                shareWXCircle(bitmap);
                hideProgressDialog();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private void shareWX(Bitmap bitmap) {
        // The chat share is a mini-program card rather than a plain link.
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = "http://www.site.example";
        miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";
        // For example, videoId 42 and user id 7 give "pages/index/index?videoId=42&designerid=7".
        miniProgramObject.path = "pages/index/index?videoId=" + videoId
                + "&designerid=" + AccountManager.getInstance().getUser().getId();
        LogUtil.trace("path = " + miniProgramObject.path);

        WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = videoTitle;
        
        if (bitmap == null) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_manual_thumb);
            // Here getBitmapContent is given 128000, against 32000 for the timeline share.
            msg.thumbData = Utils.getBitmapContent(bmp, 128000, true);
        } else {
            msg.thumbData = Utils.getBitmapContent(bitmap, 128000, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);

        // Only a bitmap supplied by the loader is recycled, after sendReq; the locally decoded
        // default bmp is left alone.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    private void shareWXCircle(Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        // For example, videoId 42 and user id 7 give a detail page link ending in
        // "is_type=pyq&id=42&designerId=7".
        webpage.webpageUrl = String.format("http://server.site.example/files/app6/guidanceManual/video/detail.html?is_type=pyq&id=%s&designerId=%s",
                videoId, AccountManager.getInstance().getUser().getId());

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = videoTitle;
        msg.thumbData = Utils.getBitmapContent(bitmap, 32000, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);

        // The bitmap is recycled after the request is sent, including the fallback decoded in
        // getVideoImage_shareWXCircle.
        bitmap.recycle();
    }

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;
    }
}
