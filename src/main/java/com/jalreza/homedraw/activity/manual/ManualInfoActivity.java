/*
 * Shows a house-decoration guidance manual web page in an embedded web view and lets the user
 * share it to WeChat, either to a chat as a mini program card or to Moments as a web page. Intent
 * extras choose the mode: when the "string_extra2" id is absent or empty, the page is opened by
 * house id plus session extras; otherwise it is opened by that id alone. The same test is repeated
 * in both share methods, so the shared link points at the same record as the loaded page. The
 * title-bar "share" text opens a dialog that routes to the two share paths. Scripts in the page
 * can call back into the activity through the "jsObj" bridge.
 */
package com.jalreza.homedraw.activity.manual;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.valririo.common.GPActionCode;
import cn.valririo.common.LogUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.CustomShareDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.widget.X5WebView;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ManualInfoActivity extends BaseTitleActivity {

    /**
     * The holder handed to the base class from initViewHolder; every view this activity touches is
     * read through it.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    private String houseId;
    /**
     * Its null-or-empty state picks the mode in initViewDisplayHead, shareWX and shareWXCircle
     * alike.
     */
    private String _houseTypeID;
    /**
     * Used as the message title in both share paths; getStringExtra gives null when the extra was
     * not passed.
     */
    private String _houseVillage;

    /**
     * Created in initViewDisplayHead and used by both share methods, which are reached only after
     * that step through the share button.
     */
    private IWXAPI wxapi;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_manual_info_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        viewHolder.mjsdk_head_title.setText("家装指导手册");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_nav_right_txt.setText("分享");

        // Added before loadUrl, because an interface added to a web view only becomes visible to
        // pages loaded after it.
        viewHolder.web_view.addJavascriptInterface(new JavaScriptObject(), "jsObj");

        houseId = getIntent().getStringExtra("string_extra");
        _houseTypeID = getIntent().getStringExtra("string_extra2");
        _houseVillage = getIntent().getStringExtra("string_extra5");

        LogUtil.trace("h5页面houseId==", "id ---------" + _houseTypeID);

        String url;
        // Example: with no "string_extra2" extra the id is null, so the URL is built from houseId,
        // sessionId and sessionName.
        if (_houseTypeID == null || _houseTypeID.isEmpty()) {
            String sessionId = getIntent().getStringExtra("string_extra3");
            String sessionName = getIntent().getStringExtra("string_extra4");
            // schemeId is left empty; designerId is the current user's id.
            url = String.format("http://server.vendor.example/files/v6/guidanceManual/index.html?houseId=%s&typesof=5&sessionId=%s&sessionName=%s&designerId=%s&schemeId=",
                    houseId, sessionId, sessionName, AccountManager.getInstance().getUser().getId());
            // 该地址含会话信息，只记录房屋id
            LogUtil.trace("load manual, houseId=" + houseId);
        } else {
            // The URL holds no session data here, so it is logged in full.
            url = String.format("http://server.vendor.example/files/v6/guidanceManual/index.html?eHouseId=%s&typesof=5&designerId=%s&schemeId=", _houseTypeID, AccountManager.getInstance().getUser().getId());
            LogUtil.trace(url);
        }

        viewHolder.web_view.loadUrl(url);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
    }

    /**
     * Back presses and finish calls step back through the page history first; the activity closes
     * only once there is no earlier page.
     */
    @Override
    public void finish() {
        if (viewHolder.web_view.canGoBack()) {
            viewHolder.web_view.goBack();
        } else {
            super.finish();
        }
    }

    private void share() {
        CustomShareDialog dialog = new CustomShareDialog(activity, new CustomShareDialog.ResultHandler() {
            @Override
            public void handle(View v) {
                // The icon and the label of each target lead to the same share method; any other
                // view id does nothing.
                switch (v.getId()) {
                    case R.id.img_wechat:
                    case R.id.txt_wechat:
                        shareWX();
                        break;
                    case R.id.img_wxcircle:
                    case R.id.txt_wxcircle:
                        shareWXCircle();
                        break;
                }
            }
        });
        dialog.show();
    }

    private void shareWX() {
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = "http://www.vendor.example"; // 兼容低版本的网页链接
        miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id

        // Same test as the loaded URL, so the mini program opens with the same kind of id.
        if (_houseTypeID == null || _houseTypeID.isEmpty()) {
            miniProgramObject.path = "pages/index/index?houseId=" + houseId + "&designerid=" + AccountManager.getInstance().getUser().getId(); //小程序页面路径
        } else {
            miniProgramObject.path = "pages/index/index?eHouseId=" + _houseTypeID + "&designerid=" + AccountManager.getInstance().getUser().getId(); //小程序页面路径
        }
        LogUtil.trace("path = " + miniProgramObject.path);
        WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = _houseVillage;                    // 小程序消息title

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_manual_thumb);
        // The limit passed is 128 × 1000 = 128000 bytes.
        msg.thumbData = Utils.getBitmapContent(bmp, 128 * 1000, true);                      // 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话
        wxapi.sendReq(req);

        // Recycled only after sendReq, once the thumbnail bytes have been taken from it.
        bmp.recycle();
    }

    private void shareWXCircle() {
        WXWebpageObject webPage = new WXWebpageObject();
        if (_houseTypeID == null || _houseTypeID.isEmpty()) {
            // One of the two ids is always sent as an empty value, e.g. houseId "42" gives
            // "houseId=42&eHouseId=&typesof=5&designerId=…"; unlike the loaded URL, no session or
            // schemeId values are included.
            webPage.webpageUrl = String.format("http://server.vendor.example/files/v6/guidanceManual/index.html?houseId=%s&eHouseId=%s&typesof=5&designerId=%s", houseId, "", AccountManager.getInstance().getUser().getId());
        } else {
            webPage.webpageUrl = String.format("http://server.vendor.example/files/v6/guidanceManual/index.html?houseId=%s&eHouseId=%s&typesof=5&designerId=%s",    "", _houseTypeID, AccountManager.getInstance().getUser().getId());
        }
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = _houseVillage;

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_manual_thumb);
        // The limit here is 32 × 1000 = 32000 bytes, tighter than the chat share.
        msg.thumbData = Utils.getBitmapContent(bmp, 32 * 1000, true);                      // 封面缩略图，小于32k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  // 分享到朋友圈
        wxapi.sendReq(req);

        bmp.recycle();
    }

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;
    }

    private class JavaScriptObject {
        public JavaScriptObject() {
            super();
        }

        /**
         * Called from page script as jsObj.jsInteractionApp(text); null or empty text is ignored,
         * and only the command "callUp" has any effect.
         */
        @JavascriptInterface
        public void jsInteractionApp(String msg) {
            LogUtil.trace("jsInteractionApp, msg:" + msg);
            if (TextUtils.isEmpty(msg))
                return;

            // The message has to be JSON object text carrying a "cmd" field.
            JSONObject object = JSONObject.parseObject(msg);
            String cmd = object.getString("cmd");
            if (TextUtils.equals(cmd, "callUp")) {
                // The bridge runs off the main thread, and the dialog needs the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JiaBaseDialog dialogPersonal = new JiaBaseDialog(null, "客户可以通过这里跟您联系吆！", false);
                        dialogPersonal.createAndShowDialog(activity);
                    }
                });
            }
        }
    }
}
