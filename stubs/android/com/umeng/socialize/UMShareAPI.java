/* Stand-in for Umeng share's UMShareAPI, which no registry serves (a sign-in service, not rebuilt):
   there is no WeChat app on this machine, so sign-in completes at once with a WeChat identity of
   this device (an openid made once and kept in the app's preferences, a name, and an avatar on the
   server replacement), so that the app's login, binding and profile steps run. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.valririo.common.GPActionCode;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** No WeChat screen is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The platform argument is ignored, so every platform gets the same device identity.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<>();
        // Only openid is given, while Umeng's sign-in also returns tokens such as access_token.
        data.put("openid", openId(activity));
        complete(platform, ACTION_AUTHORIZE, data, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String openId = openId(activity);
        Map<String, String> data = new HashMap<>();
        data.put("openid", openId);
        data.put("name", "微信用户" + openId.substring(0, 4));
        data.put("profile_image_url", GPActionCode.IP + "/files/wx_" + openId + ".png");
        complete(platform, ACTION_GET_PROFILE, data, listener);
    }

    /** The device's WeChat identity: made on the first sign-in, the same on every later one. */
    private static String openId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("umeng_wx", Context.MODE_PRIVATE);
        String openId = sp.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("openid", openId).commit();
        }
        return openId;
    }

    private static void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                                 final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onStart is never called first, unlike Umeng, which reports the start before
                // completing.
                listener.onComplete(platform, action, data);
            }
        });
    }

    static Throwable notInstalled(SHARE_MEDIA platform) {
        return new Throwable("WeChat is not installed (没有安装微信客户端), cannot use " + platform);
    }
}
