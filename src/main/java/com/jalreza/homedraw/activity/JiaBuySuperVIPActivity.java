/*
 * Shows a web page for buying the super membership and turns a purchase request from that page
 * into a WeChat Pay call. The page calls the jsObj bridge with a JSON string holding goodId. The
 * bridge hands off to a Handler, which places an order with the server and passes the returned
 * payment fields to the WeChat API. A local broadcast announcing payment success then refreshes
 * user info and reloads the page. goodId and wxPay are activity fields that the bridge, the
 * handler and the order callback all read or write.
 */
package com.jalreza.homedraw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.valririo.common.GPActionCode;
import cn.valririo.common.LogUtil;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaPayMentRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.response.JiaWXPayResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 购买超级VIP页面
 */
public class JiaBuySuperVIPActivity extends BaseTitleActivity {

    private MyBroadcastReceiver myBroadcastReceiver;
    private JavaScriptObject mJSObject;

    /**
     * Message code the bridge posts to MyHandler to start a payment.
     */
    private final int GO_PAY_WHAT = 1;

    private String payType;
    private String goodId;
    private IWXAPI api;
    private JiaWXPayResponse wxPay;
    private MyHandler myHandler;

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;
    }

    /**
     * The base class gets this holder from initViewHolder, and web_view is read from it.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle bundle) {
        viewHolder.mjsdk_head_title.setText("开通超级会员");
        myHandler = new MyHandler();

        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_wx_pay_succeed");
        // Registered before the page loads so a payment result can't arrive unheard; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, intentFilter);

        mJSObject = new JavaScriptObject();
        viewHolder.web_view.getSettings().setJavaScriptEnabled(true);
        // The page reaches jsInteractionApp through the name jsObj, so renaming it breaks the
        // page's calls.
        viewHolder.web_view.addJavascriptInterface(mJSObject, "jsObj");
        initWebSetting();

        api = WXAPIFactory.createWXAPI(this, GPActionCode.WeiXin_AppId);
        api.registerApp(GPActionCode.WeiXin_AppId);
        LogUtil.trace("JiaBuySuperVIPActivity APPID = " + GPActionCode.WeiXin_AppId);

        // The current user's id is put into the query as designerId, so getUser() must return a
        // logged-in user here.
        String loadUrl = String.format("https://server.example/files/home6/guidanceManual/vip/vip.html?type=app&designerId=%s",
                AccountManager.getInstance().getUser().getId());
        viewHolder.web_view.loadUrl(loadUrl); // 超级会员引导
    }

    /**
     * 配置webview
     */
    protected void initWebSetting() {
        viewHolder.web_view.setWebChromeClient(new WebChromeClient() {
            // Both branches confirm and return true, so every JavaScript prompt is answered with
            // no dialog shown.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // 无论是否与文件相关，都直接confirm
                if (defaultValue.contains("File") || message.contains("File")) {
                    result.confirm();
                    return true;
                }
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The progress dialog is hidden only once loading reaches 100.
                if (newProgress == 100) {
                    hideProgressDialog();
                }
            }

            // The header shows the page's title, or the fixed label when the title is empty.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    viewHolder.mjsdk_head_title.setText(title);
                } else {
                    viewHolder.mjsdk_head_title.setText("超级会员");
                }
            }
        });
        viewHolder.web_view.setWebViewClient(new JiaWebViewClient(activity));
    }

    private class JavaScriptObject {
        public JavaScriptObject() {

        }

        /**
         * WebView runs bridge methods off the UI thread, so the work is posted to myHandler rather
         * than done here.
         */
        @JavascriptInterface
        public void jsInteractionApp(String data) {
            LogUtil.trace("jsInteractionApp, msg:" + data);
            if (!TextUtils.isEmpty(data)) {
                JSONObject obj = JSONObject.parseObject(data);
                goodId = obj.getString("goodId");

                // Clearing wxPay makes the handler call order() for this goodId instead of reusing
                // an earlier payment.
                wxPay = null;
                myHandler.sendEmptyMessage(GO_PAY_WHAT); // 去支付
            }
        }

    }

    /**
     * Chooses between a new order and an existing wxPay; from the bridge, wxPay is always null, so
     * order() runs.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GO_PAY_WHAT) {
                if (wxPay == null) {
                    order();
                } else {
                    buyVIPCard(wxPay);
                }
            }
        }
    }

    /**
     * Sends goodId to the server; onNormal parses the returned data into payment fields and starts
     * payment.
     */
    private void order() {
        JiaPayMentRequest request = new JiaPayMentRequest();
        request.setGoodId(goodId);
        new JiaBaseAsyncHttpTask(activity, request) {
            public void onNormal(JiaBaseResponse response, String message, String data) {
                super.onNormal(response, message, data);

                // wxPay is kept in the field as well as being passed on, so the handler can reuse
                // it later.
                wxPay = JSONObject.parseObject(data, JiaWXPayResponse.class);
                // If the data can't be parsed into payment fields, nothing more happens and no
                // message is shown.
                if (wxPay == null) {
                    return;
                }

                buyVIPCard(wxPay);
            }
        };
    }

    /**
     * 购买vip
     */
    private void buyVIPCard(JiaWXPayResponse wxPay) {
        // Copies each server field into the matching WeChat PayReq field.
        PayReq req = new PayReq();
        req.appId = wxPay.appid;
        req.partnerId = wxPay.partnerid;
        req.prepayId = wxPay.prepayid;
        req.nonceStr = wxPay.noncestr;
        req.timeStamp = wxPay.timestamp;
        req.packageValue = wxPay.packageValue;
        req.sign = wxPay.sign;
        // checkArgs only chooses which toast appears; sendReq runs in both cases.
        if (req.checkArgs()) {
            ToastUtil.showMessage("正在调起微信支付...");
        } else {
            ToastUtil.showMessage("下单失败。");
        }
        api.sendReq(req);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initViewDisplayHead has created the
        // receiver.
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
        }
    }

    /**
     * Listens only for action_wx_pay_succeed, the single action added to the filter.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 只监听，支付
            if (TextUtils.equals(action, "action_wx_pay_succeed")) {
                // Other screens listening for action_update_userinfo can refresh the user's data,
                // and the reload brings the page up to date.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_userinfo"));
                ToastUtil.showMessage("支付成功");
                viewHolder.web_view.reload();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_buy_super_vip_activity;
    }

}
