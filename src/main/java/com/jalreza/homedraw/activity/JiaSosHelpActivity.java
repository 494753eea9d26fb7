/*
 * Shows the emergency-help web page: it sets pageType to "sosHelp" before the base header setup,
 * then loads the "sos_url" extra into the inherited web view.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

/**
 * 紧急求助
 */
public class JiaSosHelpActivity extends JiaBaseWebViewActivity {

    @Override
    @SuppressLint("JavascriptInterface")
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        pageType = "sosHelp";
        super.initViewDisplayHead(savedInstanceState);
        String url = getIntent().getStringExtra("sos_url");
        this.viewHolder.jia_web.loadUrl(url);
    }
}
