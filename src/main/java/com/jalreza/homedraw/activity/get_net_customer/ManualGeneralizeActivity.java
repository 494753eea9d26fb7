/*
 * Shows a home-decoration guide page and adds a "分享" button to the title bar that sends a WeChat
 * mini-program card to a chat. The card's path carries isManual=1 and the current user's id. Its
 * title is fixed text, and its thumbnail comes from a bundled drawable. Calls to finish step back
 * through the page history first.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.valririo.common.GPActionCode;
import cn.valririo.common.LogUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 小册子获客
 */
public class ManualGeneralizeActivity extends BaseTitleActivity {

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {

        viewHolder.mjsdk_head_title.setText("家装指导手册获客");
        // shareWX sends through this instance, so the button relies on this setup.
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        viewHolder.web_view.loadUrl("http://server.appvendor.example/files/vendor6/activity/orangepublicize.html?typesof=6");
        viewHolder.mjsdk_nav_right_txt.setText("分享");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWX();
            }
        });
    }

    private IWXAPI wxapi;

    private void shareWX() {
        //小程序分享
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.appvendor.example"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "MINI_PROGRAM_ORIGINAL_ID";     // 小程序原始id
        miniProgramObj.path = "pages/index/index?isManual=1&designerid=" + AccountManager.getInstance().getUser().getId();   //小程序页面路径
        LogUtil.trace("path = " + miniProgramObj.path);

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = "免费查看您家装修该怎么做？花多少钱？花在哪？";

        // The thumbnail is decoded on every tap and recycled after sending, because the request
        // holds only the thumbData built from it.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_manual_generalize_thumb);
        // Uses the same 128 * 1000 bound as the article chat share.
        msg.thumbData = Utils.getBitmapContent(bm, 128 * 1000, true); // 小程序消息thumb

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp serves as the transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前只支持会话
        wxapi.sendReq(req);

        bm.recycle();
    }

    @Override
    public void finish() {
        // While the page has history, finish only goes back one page; the activity closes from the
        // first page.
        if (viewHolder.web_view.canGoBack()) {
            viewHolder.web_view.goBack();
        } else {
            super.finish();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_quote_generalize_activity;
    }
}
