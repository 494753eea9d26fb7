package cn.valririo.toolkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.valririo.common.LogUtil;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 应用内网页共用的 WebViewClient：http(s) 链接由当前 WebView 自己打开，
 * 其他协议（tel:、mailto:、weixin://、alipays:// 等）交给系统里能处理的应用。
 */
public class JiaWebViewClient extends WebViewClient {
    private Activity activity;

    public JiaWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有能打开的应用时忽略这次跳转，页面保持不动
            LogUtil.trace("JiaWebViewClient", "no app for " + url);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtil.trace("JiaWebViewClient", "load error " + errorCode + " " + description + " " + failingUrl);
    }
}
