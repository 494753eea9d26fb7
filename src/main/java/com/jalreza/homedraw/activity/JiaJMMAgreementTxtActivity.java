/*
 * Shows the user agreement by setting the base web activity's page type, default name and title,
 * then loading a fixed agreement page into its web view.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

public class JiaJMMAgreementTxtActivity extends JiaBaseWebViewActivity {

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        pageType = "agreement";
        defaultName = "用户协议";
        viewHolder.mjsdk_head_title.setText("用户协议");
        super.initViewDisplayHead(savedInstanceState);
        viewHolder.jia_web.loadUrl("http://server.company.example/files/h5/agreement/index_mjzx.html");
    }
}
