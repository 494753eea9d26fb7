/*
 * Opens the base web page with the popularize header style and loads one of two invite pages,
 * picked by the boolean "isvip" intent extra.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

public class JiaBenefitPopularizeActivity extends JiaBaseWebViewActivity {

    @SuppressLint({"JavascriptInterface"})
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // This must be set before the super call so that defaultConfig sees it.
        pageType = "popularize";
        super.initViewDisplayHead(savedInstanceState);

        String url = null;
        boolean isvip = getIntent().getBooleanExtra("isvip", false);
        // A missing extra counts as false, so the non-VIP page loads.
        if (!isvip) {
            url = "http://server.invite-app.example/files/h5/inviteCode/notvip.html";
        } else {
            url = "http://server.invite-app.example/files/h5/inviteCode/index.html?a=b";
        }

        viewHolder.jia_web.loadUrl(url);
    }
}
