/*
 * Hosts a web page in an X5 WebView under a colored title bar and exposes a JavaScript bridge
 * named mjwebViewObj. Through it the page asks for the login token, a phone call, header
 * recoloring, the VIP screen, a VIP payment or a share. A subclass must set pageType before
 * initViewDisplayHead runs, because defaultConfig reads it to choose colors and a fallback title.
 * A vip_pay command reaches buyVIPCard, which stores orderId and sends a WeChat PayReq; a later
 * local pay-succeed broadcast calls getBuyStatus, which checks that order and finishes with
 * RESULT_OK on success. Share commands fill the url, title, desc, img and shareId fields, which
 * sharedWx reads.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.valririo.bean.JiaGoodsBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaBuyVIPRequest;
import cn.valririo.request.JiaGetBuyStatusRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.response.JiaWXPayResponse;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.util.UmengAppUtil;
import cn.valririo.widget.X5WebView;

import com.alibaba.fastjson.JSON;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.CommonUtil;
import com.jalreza.utils.MJSdkImageDownLoader;
import com.jalreza.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaBaseWebViewActivity extends BaseTitleActivity {
    /**
     * Handed to the base class through initViewHolder; its jia_web field is the WebView that every
     * method here drives.
     */
    protected JiaBaseWebViewActivity.ActivityViewHolder viewHolder = new JiaBaseWebViewActivity.ActivityViewHolder();
    /**
     * Created and registered as mjwebViewObj in initViewDisplayHead, before any page is loaded.
     */
    protected JiaBaseWebViewActivity.JavaScriptObject mJSObject;
    /**
     * Set to this in initViewDisplayHead; used as the context for VIP screens and by mHandler to
     * hide the progress dialog.
     */
    BaseActivity myAction;
    /**
     * Key into defaultPageConfig.json; when it is null or empty, defaultConfig leaves the header
     * as the layout draws it.
     */
    public String pageType;
    /**
     * Title shown whenever the page reports an empty title; reset to "" and then filled from the
     * config entry, if one exists.
     */
    public String defaultName = "";
    /**
     * Written by the pay response in buyVIPCard and read by getBuyStatus; it stays null until an
     * order has come back, and a later order overwrites it.
     */
    private String orderId;
    protected String sharedType;
    /**
     * These fields hold the last share command's values and are overwritten by every share_wx,
     * share_pyq or shareArticle call.
     */
    protected String url;
    protected String title;
    protected String desc;
    protected String img;
    protected String shareId;
    private JiaBaseWebViewActivity.MyBroadcastReceiver myBroadcastReceiver;// 微信支付回调广播接收器
    /**
     * Created and registered with the app id in initViewDisplayHead; buyVIPCard sends the pay
     * request through it.
     */
    private IWXAPI api;
    private boolean verityCodeValid;
    private String verityCode;
    private JiaGoodsBean goodsModel;

    protected TitleViewHolder initViewHolder() {
        return this.viewHolder;
    }

    @SuppressLint({"JavascriptInterface"})
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        this.myAction = this;
        // The dialog stays up until onProgressChanged reports 100 or mHandler receives message
        // 123.
        this.showProgressDialog();
        this.viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        this.viewHolder.mjsdk_head_title.setText("");
        this.viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);
        this.mJSObject = new JiaBaseWebViewActivity.JavaScriptObject();
        // Registered before any loadUrl so scripts on the first page can already call
        // JsCallback_onJSMsg.
        this.viewHolder.jia_web.addJavascriptInterface(this.mJSObject, "mjwebViewObj");
        this.defaultName = "";
        // defaultConfig may replace the empty defaultName set just above; pages with no config
        // entry keep an empty fallback title.
        this.defaultConfig();
        this.initWebSetting();
        verityCodeValid = false;
        // 下面这个就是微信支付完成的回调广播接收器
        myBroadcastReceiver = new JiaBaseWebViewActivity.MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_wx_pay_succeed");
        // Local registration means only in-process broadcasts reach the receiver; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, intentFilter);
        api = WXAPIFactory.createWXAPI(activity, GPActionCode.WeiXin_AppId);
        api.registerApp(GPActionCode.WeiXin_AppId);
    }

    protected void defaultConfig() {
        String pageConfigJson = Utils.readRate(Utils.getMySystemPath() + "res/web/defaultPageConfig.json");
        // Both the file text and pageType must be non-empty, otherwise no styling is applied.
        if (pageConfigJson != null && !pageConfigJson.isEmpty() && this.pageType != null && !this.pageType.isEmpty()) {
            try {
                JSONObject config = new JSONObject(pageConfigJson);
                // A pageType with no entry in the file leaves the header colors and the empty
                // title unchanged.
                if (config.has(this.pageType)) {
                    JSONObject jo = config.optJSONObject(this.pageType);
                    String color = jo.optString("backgroundColor");
                    String fontColor = jo.optString("fontColor");
                    String title = jo.optString("title");
                    // Strings such as "#FFFFFF" become ARGB ints, here 0xFFFFFFFF; the font color
                    // also tints the back arrow.
                    int backgroundColor = Color.parseColor(color);
                    int fColor = Color.parseColor(fontColor);
                    this.viewHolder.mjsdk_head_title.setTextColor(fColor);
                    this.viewHolder.mjsdk_common_header.setBackgroundColor(backgroundColor);
                    this.viewHolder.mjsdk_nav_left.setColorFilter(fColor);
                    this.viewHolder.mjsdk_head_title.setText(title);
                    this.defaultName = title;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }
    }

    protected void initWebSetting() {
        this.viewHolder.jia_web.setWebChromeClient(new WebChromeClient() {
            // Every prompt is confirmed at once and true is returned, so the WebView never shows a
            // prompt dialog.
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if(defaultValue.contains("File") || message.contains("File")) {
                    result.confirm();
                    return true;
                }
                result.confirm();
                return true;
            }

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only full progress hides the dialog; intermediate values keep it showing.
                if (newProgress == 100) {
                    JiaBaseWebViewActivity.this.hideProgressDialog();
                }

            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page load sets the header from the document title, or from defaultName when
                // the title is empty.
                if (!TextUtils.isEmpty(title)) {
                    JiaBaseWebViewActivity.this.viewHolder.mjsdk_head_title.setText(title);
                } else {
                    JiaBaseWebViewActivity.this.viewHolder.mjsdk_head_title.setText(JiaBaseWebViewActivity.this.defaultName);
                }

            }
        });
        this.viewHolder.jia_web.setWebViewClient(new JiaWebViewClient(this.activity));
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses first walk the web history; the event is consumed so the activity stays
        // open, and ACTION_UP events or an empty history fall through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && this.viewHolder.jia_web.canGoBack()) {
            this.viewHolder.jia_web.goBack();
            // Subclasses get the shareArticleEnd hook after each in-page back step.
            this.shareArticleEnd();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public void onBackClick(View v) {
        // The title bar's back button follows the same rule as the hardware key: step back in the
        // page while possible, otherwise finish.
        if (this.viewHolder.jia_web.canGoBack()) {
            this.viewHolder.jia_web.goBack();
            this.shareArticleEnd();
        } else {
            this.finish();
        }

    }

    /**
     * Builds the order from the page's options; gift fields are sent only when haveGifts is true,
     * and code only when the key is present.
     */
    private void buyVIPCard(JSONObject options) {
        JiaBuyVIPRequest request = new JiaBuyVIPRequest();
        request.body.currentVersion = Utils.getVersionName();
        request.body.goodId = options.optString("goodId");
        request.body.ip = options.optString("ip");
        if (options.optBoolean("haveGifts")){
            request.body.giftName = options.optString("giftName");
            request.body.giftPhone = options.optString("giftPhone");
            request.body.giftAddress = options.optString("giftAddress");
        }
        if (options.has("code")){
            request.body.code = options.optString("code");
        }

        new JiaBaseAsyncHttpTask(null, request) {

            @Override
            public void onStart() {
            }

            @Override
            public void onNormal(JiaBaseResponse info, String strMsg, String strData) {
                super.onNormal(info, strMsg, strData);
                // strData holds the pay parameters; a response that fastjson cannot turn into an
                // object ends the flow without a message.
                JiaWXPayResponse response = com.alibaba.fastjson.JSONObject.parseObject(strData, JiaWXPayResponse.class);
                if(response == null) {
                    return;
                }
                StringBuffer sb = new StringBuffer();
                sb.append("orderId = " + response.orderId);
                sb.append("\nappId = " + response.appid);
                sb.append("\npartnerId = " + response.partnerid);
                sb.append("\nprepayId = " + response.prepayid);
                sb.append("\nnonceStr = " + response.noncestr);
                sb.append("\ntimeStamp = " + response.timestamp);
                sb.append("\npackageValue = " + response.packageValue);
                sb.append("\nsign = " + response.sign);

                // Saved so that getBuyStatus, run when the pay-succeed broadcast arrives, queries
                // this order.
                orderId = response.orderId;


                // Every field, including sign, is copied unchanged from the server response; the
                // client computes nothing itself.
                PayReq request = new PayReq();
                request.appId = response.appid;
                request.partnerId = response.partnerid;
                request.prepayId = response.prepayid;
                request.nonceStr = response.noncestr;
                request.timeStamp = response.timestamp;
                request.packageValue = response.packageValue;
                request.sign = response.sign;
                // checkArgs here only chooses which toast is shown.
                if (request.checkArgs()) {
                    ToastUtil.showMessage("正在调起微信支付...");
                } else {
                    ToastUtil.showMessage("下单失败。");
                }
                api.sendReq(request);

            }
        };
    }

    /**
     * Looks up the order saved by buyVIPCard through out_trade_no and reacts to the returned
     * payState.
     */
    private void getBuyStatus() {
        JiaGetBuyStatusRequest request = new JiaGetBuyStatusRequest();
        request.body.out_trade_no = orderId;
        new JiaBaseAsyncHttpTask(null, request) {

            @Override
            public void onNormal(JiaBaseResponse info, String strMsg, String strData) {
                super.onNormal(info, strMsg, strData);

                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(strData);
                String payState = jsonObject.getString("payState");
                // SUCCESS closes the activity with RESULT_OK; NOTPAY and CLOSED only show a toast,
                // and any other state does nothing.
                if ( TextUtils.equals(payState,"SUCCESS")){
                    ToastUtil.showMessage("支付成功。");
                    JiaBaseWebViewActivity.this.setResult(RESULT_OK);
                    JiaBaseWebViewActivity.this.finish();

                } else if (TextUtils.equals(payState,"NOTPAY")) {
                    ToastUtil.showMessage("支付失败。");
                } else if (TextUtils.equals(payState,"CLOSED")) {
                    ToastUtil.showMessage("支付关闭了。");
                }
            }
        };
    }

    /**
     * Empty hook for subclasses; a shareArticle command calls it instead of sharing at once.
     */
    protected void shareArticleStart() {
    }

    /**
     * Empty hook for subclasses, called after each in-page back step.
     */
    protected void shareArticleEnd() {
    }

    protected void sharedWx(Bitmap thumb) {
        // Callers pass null when there is no image, when the id fails the cache check or when the
        // download returns nothing, so the launcher icon is always the fallback thumbnail.
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ic_launcher_app);
        }

        UMImage image = new UMImage(activity, thumb);

        // The link card is built from the fields set by the last share command.
        UMWeb web = new UMWeb(this.url);
        web.setTitle(this.title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(this.desc);//描述

        // Only "share_wx" goes to a WeChat friend; any other value, including share_pyq and a
        // shareArticle rewritten to share_pyq, goes to the WeChat moments feed.
        if (this.sharedType.equals("share_wx")) {//微信好友分享
            UmengAppUtil.wx(activity);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA platform) {
                            Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, Throwable t) {
                            Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform) {
                            Toast.makeText(activity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();

                        }
                    })
                    .withText(this.desc)
                    .withMedia(web)
                    .share();

        } else {//朋友圈
            UmengAppUtil.pyq(activity);
            new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA platform) {
                            Log.e("TestFile", "xxxxxx key = onResult");
                            Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, Throwable t) {
                            Log.e("TestFile", "xxxxxx key = onError");
                            Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform) {
                            Log.e("TestFile", "xxxxxx key = onCancel");
                            Toast.makeText(activity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .withText(this.desc)
                    .withMedia(web)
                    .share();
        }
    }

    /**
     * Reads the color ints packed by the sendColor command and applies them as defaultConfig does.
     */
    protected void changeColor(Bundle data) {
        int mFontColor = data.getInt("txt_color_int");
        int mBackgroundColor = data.getInt("b_color_int");
        this.viewHolder.mjsdk_head_title.setTextColor(mFontColor);
        this.viewHolder.mjsdk_common_header.setBackgroundColor(mBackgroundColor);
        this.viewHolder.mjsdk_nav_left.setColorFilter(mFontColor);
    }

    /**
     * Bridge methods are called off the UI thread, so view changes are posted here; the Handler
     * binds to the thread that constructs the activity.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Carries a Bundle with txt_color_int and b_color_int.
                case 122:// 背景和字体颜色
                    JiaBaseWebViewActivity.this.changeColor(msg.getData());
                    break;
                case 123:// 关闭进度条
                    JiaBaseWebViewActivity.this.myAction.hideProgressDialog();
                    break;
            }

        }
    };

    /**
     * Single entry point for the page: msg is a JSON object whose cmd picks the action, and a JSON
     * string is always returned.
     */
    protected class JavaScriptObject {
        public JavaScriptObject() {
        }

        @JavascriptInterface
        public String JsCallback_onJSMsg(String msg) {
            System.out.printf("JsCallback_onJSMsg, msg:%s \n", msg);
            JSONObject result = new JSONObject();

            try {
                // Set before parsing, so malformed msg still returns {"errorCode":0}.
                result.put("errorCode", 0);
                JSONObject jo = new JSONObject(msg);
                String cmd = jo.optString("cmd");
                if (cmd.equals("req_token")) {
                    // For example, req_token returns errorCode, token, baseUrl and curVersion in
                    // one object.
                    result.put("token", AccountManager.getInstance().getToken());
                    result.put("baseUrl", GPActionCode.IP);
                    result.put("curVersion", Utils.getVersionName());
                } else if (!cmd.equals("share_wx") && !cmd.equals("share_pyq") && !cmd.equals("shareArticle")) {
                    if (cmd.equals("callUp")) {
                        String phone = jo.optString("phone");
                        Utils.callPhone(JiaBaseWebViewActivity.this.activity, phone);
                    } else if (cmd.equals("sendColor")) {
                        String bgColor = jo.optString("backgroundColor");
                        String fontColor = jo.optString("fontColor");
                        int backgroundColor = Color.parseColor(bgColor);
                        int fColor = Color.parseColor(fontColor);
                        // The parsed ints travel in a Bundle to mHandler, which recolors the
                        // header on its own thread.
                        Message colorMsg = JiaBaseWebViewActivity.this.mHandler.obtainMessage();
                        colorMsg.what = 122;
                        Bundle data = new Bundle();
                        data.putInt("b_color_int", backgroundColor);
                        data.putInt("txt_color_int", fColor);
                        colorMsg.setData(data);
                        JiaBaseWebViewActivity.this.mHandler.sendMessage(colorMsg);
                    }else if (cmd.equals("toPay")) {
                        UserInfoBean userInfo = AccountManager.getInstance().getUser();
                        // A user counts as non-VIP when getVip() is null or not a VIP; both
                        // branches open the same buy-VIP screen and differ only in the
                        // UmengAppUtil call.
                        boolean isNormal = (userInfo.getVip() == null ) || (!userInfo.getVip().isVip());
                        if (isNormal) {//非会员
                            UmengAppUtil.openVip(JiaBaseWebViewActivity.this.myAction);
                            IntentUtil.getInstance().toJiaBuyVIPActivity(JiaBaseWebViewActivity.this.myAction);
                        }else {//会员
                            UmengAppUtil.renewalVip(JiaBaseWebViewActivity.this.myAction);
                            IntentUtil.getInstance().toJiaBuyVIPActivity(JiaBaseWebViewActivity.this.myAction);
                        }
                    } else if (cmd.equals("vip_pay")) {
                        // The nested options object is passed whole to buyVIPCard.
                        JSONObject options = jo.optJSONObject("options");
                         buyVIPCard(options);
                    }
                } else {
                    JiaBaseWebViewActivity.this.sharedType = cmd;
                    JiaBaseWebViewActivity.this.url = jo.optString("url");
                    JiaBaseWebViewActivity.this.title = jo.optString("title");
                    JiaBaseWebViewActivity.this.desc = jo.optString("desc");
                    JiaBaseWebViewActivity.this.img = jo.optString("img");
                    JiaBaseWebViewActivity.this.shareId = jo.optString("id");
                    // shareArticle keeps the share fields, switches to the moments type and hands
                    // control to the subclass hook without sharing now.
                    if (cmd.equals("shareArticle")) {
                        JiaBaseWebViewActivity.this.sharedType = "share_pyq";
                        JiaBaseWebViewActivity.this.shareArticleStart();
                        return result.toString();
                    }

                    if (TextUtils.isEmpty(JiaBaseWebViewActivity.this.img)) {
                        JiaBaseWebViewActivity.this.sharedWx(null);
                    } else {
                        // 分享缩略图缓存在本地，已存在时直接读取，否则先下载
                        String cacheDir = Environment.getExternalStorageDirectory() + "/jmm/cache";
                        // The cached thumbnail is named after the share id; for example, id "42"
                        // maps to the file 42 inside cacheDir.
                        String imagePath = cacheDir + "/" + JiaBaseWebViewActivity.this.shareId;
                        File cacheFile = new File(cacheDir);
                        if (!cacheFile.exists()) {
                            cacheFile.mkdirs();
                        }

                        // An empty id, or one whose canonical path falls outside cacheDir, skips
                        // the cache and shares with the default thumbnail.
                        if (!isInsideDirectory(cacheFile, JiaBaseWebViewActivity.this.shareId)) {
                            JiaBaseWebViewActivity.this.sharedWx(null);
                        } else if (CommonUtil.isFileExists(cacheFile, JiaBaseWebViewActivity.this.shareId)) {
                            Bitmap bitmap = CommonUtil.getBitmapFromPath(imagePath);
                            JiaBaseWebViewActivity.this.sharedWx(bitmap);
                        } else {
                            // On a cache miss the image is downloaded to imagePath and the share
                            // starts from the listener, after this method has already returned.
                            MJSdkImageDownLoader downLoader = new MJSdkImageDownLoader(MyApplication.mActivity, cacheDir);
                            downLoader.loadImage(0, JiaBaseWebViewActivity.this.img, imagePath, JiaBaseWebViewActivity.this.shareId, 200, new MJSdkImageDownLoader.AsyncImageLoaderListener() {
                                public void onImageLoader(int resId, Bitmap bitmap) {
                                    JiaBaseWebViewActivity.this.sharedWx(bitmap);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return result.toString();
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks; the separator suffix blocks sibling prefixes, so
     * dir /a/cache with name "../cache2/x" gives /a/cache2/x, which fails the check. A name that
     * resolves to dir itself, such as ".", also fails, and an IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initViewDisplayHead.
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
        }
    }

    class ActivityViewHolder extends TitleViewHolder {
        /**
         * The WebView that the bridge, the clients and the back handling all use.
         */
        X5WebView jia_web;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_download_activity;
    }

    // 微信支付成功的回调广播
    class MyBroadcastReceiver extends BroadcastReceiver {
        // 直接重载onReceive方法即可
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status query uses the orderId saved by the latest buyVIPCard response.
            if (TextUtils.equals(intent.getAction(), "action_wx_pay_succeed")) {
                getBuyStatus();
            }
        }
    }
}
