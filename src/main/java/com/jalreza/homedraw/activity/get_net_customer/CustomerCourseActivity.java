/*
 * Shows a tutorial page in a web view under a fixed title, and makes the back action walk the page
 * history before the activity closes.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.os.Bundle;
import android.view.View;

import cn.valririo.common.GPActionCode;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CustomerCourseActivity extends BaseTitleActivity {

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;
    }

    private IWXAPI wxapi;
    private ActivityViewHolder viewHolder;

    /**
     * The holder is created in the constructor so that initViewHolder can return it to the base
     * class.
     */
    public CustomerCourseActivity() {
        viewHolder = new ActivityViewHolder();
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("获客教程");
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        viewHolder.web_view.loadUrl("http://server.example/files/app6/blasting/tutorial.html");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        // Back steps through the web view's history first; the activity closes only when there is
        // no earlier page.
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
