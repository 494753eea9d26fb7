/*
 * Hosts an X5 WebView whose page and header are picked by the integer extra "int_extra". The
 * download type loads a bundled asset page under a fixed title. The banner type loads the URL in
 * "string_extra" under a fixed title. Every other value loads that same URL. Only in the
 * PAGE_OTHER case does the page's own title, reported through the chrome client, replace the
 * header text.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class JiaNormalWebActivity extends BaseTitleActivity {

    private ActivityViewHolder viewHolder = new ActivityViewHolder();


    /**
     * These are the values read from "int_extra". PAGE_SHARE has no case of its own and goes
     * through the default branch, so its header keeps the layout's text, because its value is not
     * PAGE_OTHER.
     */
    public static final int PAGE_DOWNLOAD = 0;
    public static final int PAGE_BANNER = 1;
    public static final int PAGE_SHARE = 2;
    public static final int PAGE_OTHER = -1;
    private int mPageType = PAGE_DOWNLOAD;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);

        // The callback reads mPageType only when a title arrives, so assigning the field after
        // registering the client still applies to the page loaded below.
        viewHolder.jia_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                if (mPageType == PAGE_OTHER) {
                    viewHolder.mjsdk_head_title.setText(s);
                }
            }
        });
        viewHolder.jia_web.setWebViewClient(new JiaWebViewClient(activity));

        mPageType = getIntent().getIntExtra("int_extra", PAGE_DOWNLOAD);
        switch (mPageType) {
            case PAGE_DOWNLOAD:
                viewHolder.mjsdk_head_title.setText("文件下载");
                viewHolder.jia_web.loadUrl("file:///android_asset/cad/downloads.html");
                break;
            case PAGE_BANNER:
                viewHolder.mjsdk_head_title.setText("推广信息");
                String banner_url = getIntent().getStringExtra("string_extra");
                viewHolder.jia_web.loadUrl(banner_url);
                break;
            case PAGE_OTHER:
            default:
                String other_url = getIntent().getStringExtra("string_extra");
                viewHolder.jia_web.loadUrl(other_url);
                break;
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_download_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView jia_web;
    }
}
