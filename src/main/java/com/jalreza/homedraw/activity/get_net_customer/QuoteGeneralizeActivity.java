/*
 * Shows a quote-calculator web page in an embedded X5 web view and shares a WeChat mini-program
 * card from the title bar's right-hand button. The card's path carries the current user's id, so
 * whoever opens the card is linked to that designer. finish() is overridden so the back action
 * steps through web history before closing the screen.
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

public class QuoteGeneralizeActivity extends BaseTitleActivity {
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_quote_generalize_activity;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("装修报价器获客");
        // The API handle has to exist before the share button can be tapped; the button's listener
        // is set in initListener.
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        viewHolder.web_view.loadUrl("http://server.vendor.example/files/app6/activity/orangeprice.html?typesof=6");

        // The title bar's right-hand text is reused as the share button and is hidden unless made
        // visible here.
        viewHolder.mjsdk_nav_right_txt.setText("分享");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWX();
            }
        });
    }

    private IWXAPI wxapi;

    private void shareWX() {
        WXMiniProgramObject object = new WXMiniProgramObject();
        object.webpageUrl = "http://www.vendor.example";
        object.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        object.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
        // The user id is appended to the mini-program page query; isQuote=1 is sent along with it.
        object.path = "pages/index/index?isQuote=1&designerid=" + AccountManager.getInstance().getUser().getId();
        LogUtil.trace("path = " + object.path);

        WXMediaMessage message = new WXMediaMessage(object);
        message.title = "免费快速查阅您家装修需要花多少钱";
        // The thumbnail is decoded from a bundled drawable for each share, rather than taken from
        // the page.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_quote_generalize_thumb);
        // The bitmap is turned into bytes for thumbData, with 128 * 1000 (128000) passed as the
        // size argument.
        message.thumbData = Utils.getBitmapContent(thumb, 128 * 1000, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);

        // Recycling is done after thumbData holds the byte copy, so the message no longer needs
        // the bitmap.
        thumb.recycle();
    }

    @Override
    public void finish() {
        // Any call to finish() first pops a web history entry, so the screen only closes once the
        // web view cannot go back any further.
        if (viewHolder.web_view.canGoBack()) {
            viewHolder.web_view.goBack();
        } else {
            super.finish();
        }
    }

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;
    }
}
