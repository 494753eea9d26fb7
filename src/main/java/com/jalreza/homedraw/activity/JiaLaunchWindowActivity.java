/*
 * Shows a launch-window web page: sets the base web activity's page type, runs its setup, then
 * loads the URL passed in the "lau_url" extra.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

public class JiaLaunchWindowActivity extends JiaBaseWebViewActivity {

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        pageType = "launchWindow";
        super.initViewDisplayHead(savedInstanceState);
        String url = getIntent().getStringExtra("lau_url");
        viewHolder.jia_web.loadUrl(url);
    }
}
