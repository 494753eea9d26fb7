/*
 * Shows a bundled downloads HTML page from the app assets in an X5WebView under a file-download
 * title, with a visible back button.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;

/**
 * 文件下载
 */
public class JiaDownloadActivity extends BaseTitleActivity{

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("文件下载");
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        // Set before loadUrl so the asset page and its links load inside this view through
        // JiaWebViewClient.
        viewHolder.jia_web.setWebViewClient(new JiaWebViewClient(activity));
        viewHolder.jia_web.loadUrl("file:///android_asset/cad/downloads.html");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_download_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView jia_web;
    }
}
