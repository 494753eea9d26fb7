/*
 * Shows a fixed marketing web page in an X5 web view under the title bar, with the right-hand
 * button hidden. A WeChat API object is also created from the app id.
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

public class CommunityBurstActivity extends BaseTitleActivity {
    private IWXAPI wxapi;
    class ActivityViewHolder extends TitleViewHolder {
        X5WebView web_view;
    }

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_quote_generalize_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("小区爆破营销");

        wxapi = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);

        viewHolder.web_view.loadUrl("http://server.homeplan.example/files/app6/blasting/blasting.html");

        viewHolder.mjsdk_nav_right_txt.setVisibility(View.GONE);
    }

    /**
     * Back navigation passes through finish. While the web view has history, each call steps back
     * one page, and the activity closes only when no earlier page is left.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void finish() {
        if (viewHolder.web_view.canGoBack()) {
            viewHolder.web_view.goBack();
        } else {
            super.finish();
        }
    }
}
