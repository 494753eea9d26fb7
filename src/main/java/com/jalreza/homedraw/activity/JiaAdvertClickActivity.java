/*
 * Shows an advertisement page. It sets a fixed title with only the left navigation button visible,
 * attaches a default chrome client and the app's JiaWebViewClient to the web view, and then loads
 * the URL passed in the "advert_url" extra.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;
import com.tencent.smtt.sdk.WebChromeClient;

public class JiaAdvertClickActivity extends BaseTitleActivity {

	private static final int EVENT_UPLOAD_RET = 0;

	private ActivityViewHolder viewHolder = new ActivityViewHolder();//视图数据

	class ActivityViewHolder extends TitleViewHolder {

		X5WebView jia_web;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_download_activity;
	}

	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
		viewHolder.mjsdk_head_title.setText("广告");
		viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);
		// Clients are attached before loadUrl so the first page load already goes through
		// JiaWebViewClient.
		initWebSetting();

		//加载web资源
		String url = getIntent().getStringExtra("advert_url");
		viewHolder.jia_web.loadUrl(url);


	}

	/**
	 * webview渲染
	 */
	private void initWebSetting() {
		viewHolder.jia_web.setWebChromeClient(new WebChromeClient() {
		});
		viewHolder.jia_web.setWebViewClient(new JiaWebViewClient(activity));
	}
}
