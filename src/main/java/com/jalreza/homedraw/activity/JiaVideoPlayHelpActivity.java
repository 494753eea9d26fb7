/*
 * Web-view screen that loads the page given by the "video_url" intent extra, reusing
 * JiaBaseWebViewActivity's setup with pageType set to "videoPlay".
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

public class JiaVideoPlayHelpActivity extends JiaBaseWebViewActivity {

	@SuppressLint("JavascriptInterface")
	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		pageType = "videoPlay";
		super.initViewDisplayHead(savedInstanceState);

		String url = getIntent().getStringExtra("video_url");
		viewHolder.jia_web.loadUrl(url);
	}

}
