/* Stand-in for Umeng share's WXCallbackActivity, which no registry serves: a screen that closes at
   once, since no WeChat app answers into it here. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
