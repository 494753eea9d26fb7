/*
 * Shows the designer's guidance manual page in a web view, keyed by the signed-in user's id, and
 * opens ManualGeneralizeActivity when the page reports a share. The page calls
 * jsObj.jsInteractionApp with a JSON string. A "shared" type posts message 1 to MyHandler, which
 * starts the next screen on the main thread. Back presses step through the page history before the
 * activity closes.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.valririo.common.GPActionCode;
import cn.valririo.common.LogUtil;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.widget.X5WebView;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 设计师自己手册推广：手册获客（设计师）
 */

public class MySelfManualGeneralizeActivity extends BaseTitleActivity {

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    private IWXAPI wxapi;
    private MyHandler myHandler;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(final Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("我的家装指导手册");

        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);

        // Registered before loadUrl so the page's scripts can find "jsObj" from the first load.
        viewHolder.web_view.addJavascriptInterface(new JavaScriptObject(), "jsObj");
        viewHolder.web_view.loadUrl("http://server.designer-app.example/files/jalreza6/blasting/manual.html?designerId=" + AccountManager.getInstance().getUser().getId());
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.GONE);

        // Created on the UI thread, so the handler is bound to the main looper and its messages
        // run there.
        myHandler = new MyHandler();
    }

    @Override
    public void finish() {
        // finish is overridden, so the back button moves back through web history and only closes
        // the screen once there is none.
        if (viewHolder.web_view.canGoBack()) {
            viewHolder.web_view.goBack();
        } else {
            super.finish();
        }
    }

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;
    }

    @Override
    protected int getLayoutResId() {
        // Uses the same layout as the quote screen; only the page address and the follow-on
        // activity differ.
        return R.layout.jia_quote_generalize_activity;
    }

    //和JS交互类
    private class JavaScriptObject {

        public JavaScriptObject() {

        }

        @JavascriptInterface
        public void jsInteractionApp(String value) {
            LogUtil.trace("jsInteractionApp, msg:" + value);
            // Empty messages are ignored; {"type":"shared"} sends message 1, and any other type
            // does nothing.
            if (!TextUtils.isEmpty(value)) {
                JSONObject jsonObject = JSONObject.parseObject(value);
                String type = jsonObject.getString("type");
                if (TextUtils.equals(type, "shared")) {
                    myHandler.sendEmptyMessage(1);
                }
            }
        }

    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 is the only message code handled, matching what jsInteractionApp sends.
            if (msg.what == 1) {
                IntentUtil.getInstance().startActivity(activity, ManualGeneralizeActivity.class);
            }
        }
    }
}
