/*
 * Sets up the X5 WebView settings once, from each constructor, before any page is loaded. The
 * WebViewClient installed here keeps every navigation inside this view, until a caller replaces it
 * with its own setWebViewClient.
 */
package cn.valririo.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 应用内网页用的 X5 WebView：默认开启 JavaScript、DOM storage 和文件访问，页面按屏宽自适应，
 * 链接在本 WebView 内打开（页面可再用 setWebViewClient 换成自己的处理）。
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        initWebViewSettings();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings();
    }

    private void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        // 页面按屏宽缩放显示，不显示缩放按钮
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportMultipleWindows(false);

        // Every URL, of any scheme, is handed back to loadUrl on the same view. Returning true
        // marks the navigation as handled here, so nothing is sent outside the app.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
