/*
 * Opens the member centre page: it sets the page type to "memberCenter", runs the base web-view
 * setup, then loads the URL from the "url" intent extra.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

//会员页面
public class JiaMemberCenterActivity extends JiaBaseWebViewActivity {

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        pageType = "memberCenter";
        super.initViewDisplayHead(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        viewHolder.jia_web.loadUrl(url);
    }

}
