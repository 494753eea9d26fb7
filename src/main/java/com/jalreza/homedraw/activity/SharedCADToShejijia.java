/*
 * Shows a local HTML page in a web view and answers its JavaScript calls with the two CAD URLs
 * passed in by the caller. The page calls the object registered as mjSharedCAD with a JSON message
 * whose cmd field picks the reply: cad_local_url gives string_extra and cad_remote_url gives
 * string_extra2.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.valririo.common.Utils;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;
import com.tencent.smtt.sdk.WebChromeClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedCADToShejijia extends BaseTitleActivity {


    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    private JavaScriptObject mJSObject;
    private String localUrl;
    private String remoteUrl;
    private int mType;
    private String sListInfo;

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView jia_web;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        localUrl = getIntent().getStringExtra("string_extra");
        remoteUrl = getIntent().getStringExtra("string_extra2");

        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);
        viewHolder.mjsdk_head_title.setText("设计师CAD分享");

        mJSObject = new JavaScriptObject();
        // Registered before the page loads so its scripts can find mjSharedCAD when they first
        // run.
        viewHolder.jia_web.addJavascriptInterface(mJSObject, "mjSharedCAD");

        initWebSetting();

        // The path joins file:, the app's system folder and res/web/IndexsSjj.html.
        String htmlPath = "file:" + Utils.getMySystemPath() + "res/web/IndexsSjj.html";
        viewHolder.jia_web.loadUrl(htmlPath);
    }


    private void initWebSetting() {
        viewHolder.jia_web.setWebChromeClient(new WebChromeClient() {

        });

        viewHolder.jia_web.setWebViewClient(new JiaWebViewClient(activity));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_download_activity;
    }

	private class JavaScriptObject {
		@JavascriptInterface
		public String JsCallback_onJSMsg(String msg) {
			System.out.printf("JsCallback_onJSMsg, msg:%s \n", msg);
			try {
				JSONObject jsonObject = new JSONObject(msg);
				// optString yields an empty string when cmd is absent, so such a message falls
				// through to the empty reply.
				String cmd = jsonObject.optString("cmd");
				if (cmd.equals("cad_local_url")) {
					return localUrl;

				}
				else if (cmd.equals("cad_remote_url")) {
					return remoteUrl;
				}
				else if (cmd.equals("shared_cad")) {
                    jsonObject.optInt("id");
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Returned for shared_cad, for any other cmd, and for text that is not valid JSON.
			return "";
		}
	}
}
