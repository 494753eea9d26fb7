/*
 * Hosts a WebView that loads a remote H5 template page and exposes a JavaScript bridge named
 * mjCADTemplate to it. The page calls JsCallback_onJSMsg with JSON commands: req_token gets back
 * the account token, base address and package identifier, and curr_page posts a message to
 * mHandler. The handler then updates the title bar through the ActivityHolder. setActivityHolder
 * must be called before the page reports a page change.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.valririo.common.GPActionCode;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaCADTemplateView extends LinearLayout {
    BaseTitleActivity mActivity;
    /**
     * Stays null until setActivityHolder is called, yet mHandler dereferences it on every page
     * message.
     */
    private JiaHomeActivityOld.ActivityHolder mActivityHolder;
    private LinearLayout layout;
    private WebView jia_cad_web;
    private JavaScriptObject mJSObject = new JavaScriptObject();
public JiaCADTemplateView(Context context, BaseTitleActivity activity) {
    super(context);
    this.mActivity = activity;
        // Inflated without a parent and then added with MATCH_PARENT on both axes, so the layout
        // fills this view whatever its XML root declares.
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.jia_cad_template_view, null);
        this.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        jia_cad_web = (WebView) layout.findViewById(R.id.jia_cad_web);
    // Registered before loadUrl so the object exists when the page first loads; scripts reach it
    // as mjCADTemplate.
    jia_cad_web.addJavascriptInterface(mJSObject, "mjCADTemplate");

        jia_cad_web.setWebChromeClient(new WebChromeClient(){
        });
        WebSettings webSettings = jia_cad_web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Setting a WebViewClient, even an empty one, keeps link navigation inside this WebView.
        jia_cad_web.setWebViewClient(new WebViewClient() {

            });

        jia_cad_web.loadUrl("http://files.example/files/test/cms/h5/");

        }

    public void setActivityHolder(JiaHomeActivityOld.ActivityHolder holder) {
        this.mActivityHolder = holder;
    }

    //CAD Template
    private final int GOTO_PAGE_1 = 1;
    private final int GOTO_PAGE_2 = 2;

    private int mCurrPage=1;
    /**
     * Built during field initialization on the thread that creates the view. Bridge calls arrive
     * on a WebView thread, so title changes are posted here rather than made directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GOTO_PAGE_1:
                    mActivityHolder.setTitleLabel("订制图纸模板");
                    mActivityHolder.setTitleRightVisiable(false);
                    break;
                case GOTO_PAGE_2:
                    mActivityHolder.setTitleLabel("预览");
                    mActivityHolder.setTitleRightVisiable(true);
                    mActivityHolder.setTitleRight("完成");
                    break;
            }
        }
    };

    private class JavaScriptObject {
        public JavaScriptObject() {
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public String JsCallback_onJSMsg(String msg) {
            System.out.printf("JsCallback_onJSMsg, msg:%s \n", msg);
            JSONObject result = new JSONObject();
            try {
                String errorCode = "0";
                result.put("errorCode", Integer.parseInt(errorCode));
                JSONObject jObj = new JSONObject(msg);
                String cmd = jObj.optString("cmd");
                if (cmd.equals("req_token")) {
                    String token = null;
                    token = AccountManager.getInstance().getToken();
                    result.put("token", token);
                    result.put("baseUrl", GPActionCode.IP);
                    result.put("identifier", Utils.getPackageName());
                } else if (cmd.equals("curr_page")) {
                    // optInt yields 0 when pageNum is missing, and any value other than 1 or 2 is
                    // stored without changing the title.
                    mCurrPage = jObj.optInt("pageNum");
                    if (mCurrPage == 1) {
                        mHandler.sendEmptyMessage(GOTO_PAGE_1);
                    } else if(mCurrPage == 2){
                        mHandler.sendEmptyMessage(GOTO_PAGE_2);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result.toString();
        }
    };
}
