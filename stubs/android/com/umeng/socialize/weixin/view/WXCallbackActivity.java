/* Stand-in for Umeng share's WXCallbackActivity, which no registry serves: the screen WeChat would
   answer into; with no WeChat app there is nothing to take, so it closes at once. */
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
