/*
 * Shows a finished cloud render in a web view and shares it to WeChat, either to a chat as a
 * mini-program card or to the timeline as a web page link. The page URL and the share image URL
 * both arrive as intent extras. Picking a target in the share dialog shows a progress dialog and
 * loads the share image. The loader callback stores the bitmap in mBitmap and posts to MyHandler,
 * which hides the progress and sends the share for the target carried in arg1. The bitmap is
 * recycled in onDestroy.
 */
package com.jalreza.homedraw.activity.cloud_renderer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.valririo.common.GPActionCode;
import cn.valririo.common.ImageLoaderUtil;
import cn.valririo.common.LogUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.CustomShareDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.widget.X5WebView;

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

public class CloudRendererInfoActivity extends BaseTitleActivity {
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Created with the app's WeChat id when the header is set up; both share methods send their
     * requests through it.
     */
    private IWXAPI wxapi;
    /**
     * Built with no looper argument in initViewDisplayHead, so its messages run on the thread that
     * set up the header. The image loader's results reach the screen only through these messages.
     */
    private MyHandler myHandler;
    private String url;
    /**
     * Share image URL: it is the bitmap source for both targets and also the link itself for
     * timeline shares.
     */
    private String shareImage;
    /**
     * Written by the load callback and read by the handler; the message carries only the target,
     * not the bitmap.
     */
    private Bitmap mBitmap;
    /**
     * Message codes for MyHandler. In the complete message, arg1 holds the share target: 1 for
     * chat, 2 for timeline.
     */
    private final int SHARE_WHAT = 1;
    private final int DOWNLOAD_COMPLETE_WHAT = 10;
    private final int DOWNLOAD_FAIL_WHAT = 11;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        myHandler = new MyHandler();
        viewHolder.mjsdk_head_title.setText("渲染结果");
        viewHolder.mjsdk_nav_right_txt.setText("分享");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
        url = getIntent().getStringExtra("string_extra");
        shareImage = getIntent().getStringExtra("string_extra2");
        viewHolder.web_view.loadUrl(url);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

    }

    private void share() {
        CustomShareDialog dialog = new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View view) {
                // The icon and the label of each target act alike. Any other view id does nothing
                // and shows no progress.
                switch (view.getId()){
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

    /**
     * which is final so the listener can copy it into arg1 of the complete message.
     */
    private void downloadImage(final int which){
        ImageLoaderUtil.getInstance().loadImage(shareImage,new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Only failure and completion post messages; the start and cancel callbacks do
                // nothing.
                myHandler.sendEmptyMessage(DOWNLOAD_FAIL_WHAT);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mBitmap = loadedImage;
                Message msg = myHandler.obtainMessage();
                msg.what = DOWNLOAD_COMPLETE_WHAT;
                msg.arg1 = which;
                myHandler.sendMessage(msg);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
    private void shareWX(Bitmap bitmap) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.company.example"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
        // The user id and the render URL go into the query as they are: user 7 with URL u gives
        // ...designerid=7&url=u&sharedType=cloud.
        miniProgramObj.path = "pages/index/index?isyun=true&designerid="+ AccountManager.getInstance().getUser().getId()+"&url="+ url+"&sharedType=cloud";            //小程序页面路径;
        LogUtil.trace("path = "+ miniProgramObj.path);
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = "整装方案展示";                    // 小程序消息title
        msg.thumbData = Utils.getBitmapContent(bitmap,128000,true);          // 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, tags the request as its transaction.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话
        wxapi.sendReq(req);
    }

    private void shareWXCircle(Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The timeline post links to the share image URL, not to the rendered page.
        webpage.webpageUrl = shareImage;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "整装方案展示";
        // The timeline thumbnail gets a size argument of 32000, a quarter of the 128000 used for
        // the chat card.
        msg.thumbData = Utils.getBitmapContent(bitmap,32000,true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_cloud_renderer_info_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled only when a share image was loaded and is not already recycled, and the field
        // is cleared afterwards.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SHARE_WHAT:
                    share();
                    break;
                case DOWNLOAD_FAIL_WHAT:
                    hideProgressDialog();
                    ToastUtil.showMessage("分享图片加载失败");
                    break;
                case DOWNLOAD_COMPLETE_WHAT:
                    hideProgressDialog();
                    // arg1 chooses the share method. Any other value only hides the progress.
                    if(msg.arg1==1){
                        shareWX(mBitmap);
                    }else if(msg.arg1 == 2){
                        shareWXCircle(mBitmap);
                    }
                    break;
            }
        }
    }
}
