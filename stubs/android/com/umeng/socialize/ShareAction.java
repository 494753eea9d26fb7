/* Stand-in for Umeng share's ShareAction, which no registry serves: there is no WeChat app on this
   machine, so share() answers the listener's onError saying so. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private UMWeb media;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    /**
     * Text and media are ignored and onStart is never called, unlike Umeng's share, which opens
     * the target app with them.
     */
    public void share() {
        final SHARE_MEDIA p = platform;
        final UMShareListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(p, UMShareAPI.notInstalled(p));
            }
        });
    }
}
