/*
 * Account-verification screen that loads a page into a web view, using the URL from the intent
 * extra "string_extra", and lets that page close the screen. A script object is exposed to the
 * page under the name "swj_js". When page script calls its swj_js method, the activity finishes.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;
import com.tencent.smtt.sdk.WebChromeClient;

public class JiaSwjAuthActivity extends BaseTitleActivity implements View.OnClickListener {

	private String url;

	class ActivityViewHolder extends TitleViewHolder {
		X5WebView jia_shopping_web;
	}

	private ActivityViewHolder viewHolder = new ActivityViewHolder();
	private JavaScriptObject mJSObject;

	@Override
	protected TitleViewHolder initViewHolder() {
		// Created here so it already exists when initViewDisplayHead registers it with the web
		// view.
		mJSObject = new JavaScriptObject();
		return viewHolder;
	}

	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		viewHolder.mjsdk_head_title.setText("三维家账号验证");

		viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);

		viewHolder.mjsdk_nav_right_txt.setVisibility(View.GONE);

		viewHolder.jia_shopping_web.addJavascriptInterface(mJSObject, "swj_js");
		viewHolder.jia_shopping_web.setWebChromeClient(new WebChromeClient() {
		});
		viewHolder.jia_shopping_web.setWebViewClient(new JiaWebViewClient(activity));

		url = getIntent().getStringExtra("string_extra");

		viewHolder.jia_shopping_web.loadUrl(url);
	}

	@Override
	public void onBackClick(View v) {
		super.onBackClick(v);
	}


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.mjsdk_nav_right:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_swj_auth_activity;
	}

	private class JavaScriptObject {
		public JavaScriptObject() {
		}
		/**
		 * Annotated so that page script can call it through the web view; it runs finish() and
		 * ends the screen.
		 */
		@JavascriptInterface
		public void swj_js() {
			finish();
		}
	}
}
