/*
 * Shows an article web page for the signed-in user and lets the page start a WeChat share. The
 * page calls jsInteractionApp through the "jsObj" bridge with the article's image, title, link and
 * id. Those values are stored in fields, and a SHARE_WHAT message moves the work to myHandler,
 * which opens the share dialog. Choosing chat or timeline downloads the thumbnail, and the
 * download callback posts back to the handler. The handler then sends a mini-program card to a
 * chat, or a web page link to the timeline.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.annotation.SuppressLint;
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

public class EssayActivity extends BaseTitleActivity {

    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    private MyHandler myHandler;



    /**
     * Created in initViewDisplayHead; both share methods send through it.
     */
    private IWXAPI wxapi;
    /**
     * Set by the download callback before the completion message is posted, then read by the
     * handler when it builds the share message.
     */
    private Bitmap mBitmap;


    private final int SHARE_WHAT = 1;
    private final int DOWNLOAD_COMPLETE_WHAT = 10;
    private final int DOWNLOAD_FAIL_WHAT = 11;

    public EssayActivity() {

    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // Built here so it binds to the looper of the thread running this method; bridge and
        // loader callbacks post to it from other threads.
        myHandler = new MyHandler();
        mJSObject=new JavaScriptObject();
        viewHolder.web_view.getSettings().setJavaScriptEnabled(true);
        // Page scripts see mJSObject as "jsObj" and can call only its @JavascriptInterface method.
        viewHolder.web_view.addJavascriptInterface(mJSObject, "jsObj");
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);

        viewHolder.mjsdk_head_title.setText("文章获客");
        // The current user's id is formatted into the page's query string.
        viewHolder.web_view.loadUrl(String.format("https://server.appvendor.example/files/vendor6/article/index.html?id=%s&is_weiliao=false", AccountManager.getInstance().getUser().getId()));



    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        viewHolder.web_view.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The page's own title replaces the fixed heading set above.
                viewHolder.mjsdk_head_title.setText(s);
            }
        });
    }

    private JavaScriptObject mJSObject;
    private String shareEssayUrl;
    private String shareEssayImage;
    private String shareEssayTitle;
    private class JavaScriptObject {
        public JavaScriptObject() {
        }

        @JavascriptInterface
        public void jsInteractionApp(String json) {
            LogUtil.trace("jsInteractionApp, msg:" + json);
            if (!TextUtils.isEmpty(json)){
                // Malformed JSON makes parseObject throw, and a missing key leaves its field null.
                JSONObject object = JSONObject.parseObject(json);
                shareEssayImage = object.getString("img");
                shareEssayTitle = object.getString("title");
                shareEssayUrl = object.getString("url");
                articleId = object.getString("articleid");
                myHandler.sendEmptyMessage(SHARE_WHAT);
            }
        }
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.jia_essay_activity;
    }

    @Override
    public void finish() {
        // While the web view has history, finish only steps back one page; the activity closes
        // from the first page.
        if (viewHolder.web_view.canGoBack()){
            viewHolder.web_view.goBack();
        }else{
            super.finish();
        }
    }

    class ActivityViewHolder extends TitleViewHolder {

        X5WebView web_view;
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {

        public MyHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHARE_WHAT:
                    share();
                    break;
                case DOWNLOAD_COMPLETE_WHAT:
                    hideProgressDialog();
                    // arg1 is the target picked in the dialog: 1 sends to a chat through shareWX,
                    // 2 to the timeline through shareWXCircle; any other value only hides the
                    // progress dialog.
                    if(msg.arg1==1){
                        shareWX(mBitmap);
                    }else if(msg.arg1==2){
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

    /**
     * arg1 passes unchanged into the completion message, so downloadImage(2) ends in shareWXCircle
     * once the bitmap arrives. Cancellation posts no message.
     */
    private void downloadImage(final int arg1) {

        ImageLoaderUtil.getInstance().loadImage(shareEssayImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(final String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                myHandler.sendEmptyMessage(DOWNLOAD_FAIL_WHAT);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                mBitmap = loadedImage;

                Message message = myHandler.obtainMessage();
                message.what = DOWNLOAD_COMPLETE_WHAT;
                message.arg1 = arg1;
                myHandler.sendMessage(message);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    private void share() {
        CustomShareDialog shareDialog = new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View view) {
                int id = view.getId();
                switch (id){
                    // The icon and the label of each option share one action, and the progress
                    // dialog opens before the download so the handler has one to hide.
                    case R.id.img_wechat:
                    case R.id.txt_wechat:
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
        });

        shareDialog.show();
    }

    private String articleId;
    private void shareWX(Bitmap bm) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.appvendor.example"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "MINI_PROGRAM_ORIGINAL_ID";     // 小程序原始id
        // The path carries the user id as designerid, is=1 and the article id from the last bridge
        // call.
        miniProgramObj.path = "pages/index/index?designerid=" + AccountManager.getInstance().getUser().getId() + "&is=1&articleid=" + articleId ;   //小程序页面路径
        LogUtil.trace("path = " + miniProgramObj.path);
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = shareEssayTitle;                    // 小程序消息title
        // The chat card passes a bound of 128 * 1000 here, four times the timeline's 32 * 1000.
        msg.thumbData = Utils.getBitmapContent(bm, 128 * 1000, true); // 小程序消息thumb

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前只支持会话
        wxapi.sendReq(req);
    }

    private void shareWXCircle(Bitmap bm) {
        //微信朋友圈
        WXWebpageObject webpage = new WXWebpageObject();
        // Timeline posts use a plain web link with type=pyq, the article id and the user id as
        // designerId.
        webpage.webpageUrl = String.format("http://server.appvendor.example/files/vendor6/article/indexDetail.html?type=pyq&articleId=%s&is_weiliao=false&designerId=%s", articleId,  AccountManager.getInstance().getUser().getId());
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareEssayTitle;
        msg.thumbData = Utils.getBitmapContent(bm, 32 * 1000, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }


}
