/*
 * Full-screen web window whose URL, closability and auto-close delay come from intent extras read
 * in initDataBeforeView. Header setup attaches a JavaScript bridge named "mjProcedure", loads the
 * URL, and shows the left nav button only when closing is allowed. When canClose is false, both
 * the hardware back key and the back button are swallowed, so the page stays open until the
 * optional timer finishes it. The bridge handles "upgrade" commands from the page by opening their
 * URL with an ACTION_VIEW intent.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.util.EmptyUtils;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;
import com.tencent.smtt.sdk.WebChromeClient;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaLauWindowActivity extends BaseTitleActivity {
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    private String url;
    private JavaScriptObject mJSObject;
    /**
     * Defaults to false, so without "boolean_extra" the window cannot be left with back.
     */
    private boolean canClose = false;
    /**
     * Seconds before auto-close; 0 when "id_extra" is absent.
     */
    private int activeTime = 0;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("示例应用");

        viewHolder.ver_profile.setWebChromeClient(new WebChromeClient() {
        });
        viewHolder.ver_profile.setWebViewClient(new JiaWebViewClient(activity));
        mJSObject = new JavaScriptObject();
        viewHolder.ver_profile.addJavascriptInterface(mJSObject, "mjProcedure");
        // url and canClose must already be set from the intent at this point.
        viewHolder.ver_profile.loadUrl(url);
        viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);
        if (canClose) {
            viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mjsdk_nav_left.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        super.initDataBeforeView(savedInstanceState);
        canClose = activity.getIntent().getBooleanExtra("boolean_extra", false);
        url = activity.getIntent().getStringExtra("string_extra");
        activeTime = activity.getIntent().getIntExtra("id_extra", 0);
    }

    @Override
    protected void initDataAfterView(Bundle savedInstanceState) {
        super.initDataAfterView(savedInstanceState);
        // Example: activeTime 5 schedules finish() after 5 * 1000 = 5000 ms.
        if (!EmptyUtils.isEmpty(activeTime)) {
            // activeTime 秒后自动关闭
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, activeTime * 1000);
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the activity is not finished.
            if (!canClose) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackClick(View view) {
        if (canClose) {
            super.onBackClick(view);
        }
    }

    @Override
    public void finishAnim() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_lauwindow_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView ver_profile;
    }

    private class JavaScriptObject {

        @JavascriptInterface
        public void JsCallback_onJSMsg(String msg) {
            System.out.printf("JsCallback_onJSMsg, msg:%s \n", msg);

            try {
                JSONObject jsonObject = new JSONObject(msg);
                // Commands other than "upgrade" are ignored, and malformed JSON is only printed.
                if (jsonObject.optString("cmd").equals("upgrade")) {
                    Uri uri = Uri.parse(jsonObject.optString("upgradeUrl"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector leaves the system to resolve the intent
                    // from the URI and the browsable category alone.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
