/*
 * Activity that shows a quotation H5 page in an X5WebView, with the SDK token in the query string,
 * and exposes a bridge named mjProcedure. The token is fetched synchronously from MJSdk when the
 * screen is set up. Through the bridge the page can get a fresh token with Js_getToken. It can
 * also send a closePage command that triggers a material list request, whose response is cached in
 * shared preferences.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.common.LogUtil;
import cn.valririo.common.SPUtil;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetMaterialListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;
import com.tencent.smtt.sdk.WebChromeClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  自定义施工项目H5页面
 */
public class JiaCustomProcedureView extends BaseTitleActivity{

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_head_title.setText("自定义施工项");
        viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);

        // Added before the page is loaded at the end of this method, so the page's scripts can
        // reach it as mjProcedure.
        mJSObject = new JavaScriptObject();
        viewHolder.jia_web.addJavascriptInterface(mJSObject, "mjProcedure");

        String url = "http://webapp.example/Quotation?token=";
        MJSdkReqBean.SdkGetTokenReq tokenReq = new MJSdkReqBean.SdkGetTokenReq();
        // The SDK answers with JSON holding errorCode and result.token. A nonzero errorCode
        // returns before initWebSetting and loadUrl, leaving the web view empty. A parse failure
        // still loads the URL with an empty token.
        final String result = MJSdk.getInstance().Execute(tokenReq.getString());
        try {
            JSONObject jsonObj = new JSONObject(result);
            int errorCode = jsonObj.optInt("errorCode");
            String errorMessage = jsonObj.optString("errorMessage");
            if (errorCode != 0) {
                return;
            }
            JSONObject resultObj = jsonObj.optJSONObject("result");
            String token = resultObj.getString("token");
            url = "http://webapp.example/Quotation?token=" + token;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        initWebSetting();
        viewHolder.jia_web.loadUrl(url);
    }

    private void initWebSetting() {
        // Reached only on success or after a parse failure, since an SDK error returns before this
        // is called.
        viewHolder.jia_web.setWebChromeClient(new WebChromeClient() {
        });
        viewHolder.jia_web.setWebViewClient(new JiaWebViewClient(activity));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_download_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        X5WebView jia_web;
    }

    private JavaScriptObject mJSObject;
    private class JavaScriptObject {
        @JavascriptInterface
        public void JsCallback_onJSMsg(String msg) {
            System.out.printf("JsCallback_onJSMsg, msg:%s \n", msg);
            try {
                JSONObject jObj = new JSONObject(msg);
                String cmd = jObj.optString("cmd");
                if (cmd.equals("closePage")) {
                    //get projectWorks
                    JiaGetMaterialListRequest request = new JiaGetMaterialListRequest();
                    new JiaBaseAsyncHttpTask(activity, request) {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onNormal(JiaBaseResponse response, String errorMsg, String responseJson) {
                            super.onNormal(response, errorMsg, responseJson);
                            LogUtil.trace("MaterialRoadWork responseJson = " + responseJson);
                            SPUtil.getInstance(activity).setSP("MaterialRoadWork", responseJson);
                        }
                    };
                } else if (cmd.equals("fail")) {

                }
                return ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * 获取 Token
         */
        @JavascriptInterface
        public String Js_getToken() {
            String token = "";
            MJSdkReqBean.SdkGetTokenReq tokenReq = new MJSdkReqBean.SdkGetTokenReq();
            final String result = MJSdk.getInstance().Execute(tokenReq.getString());
            try {
                JSONObject jsonObj = new JSONObject(result);
                int errorCode = jsonObj.optInt("errorCode");
                String errorMessage = jsonObj.optString("errorMessage");
                JSONObject resultObj = null;
                if (errorCode != 0) {
                    return token;
                }
                resultObj = jsonObj.optJSONObject("result");
                token = resultObj.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return token;
        }
    }
}
