/*
 * Forwards push setup to the Umeng push SDK through a lazily created single instance, and each
 * method does nothing unless Utils.isJalreZa() returns true.
 */
package cn.valririo.common;

import android.app.Activity;

import com.jalreza.homedraw.MyApplication;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class UmengPushUtil {
    private static UmengPushUtil instance;

    public static UmengPushUtil getInstance() {
        if (instance == null) {
            instance = new UmengPushUtil();
        }
        return instance;
    }

    /**
     * Does nothing unless Utils.isJalreZa() is true.
     */
    public void initPushOnAppStart(Activity activity) {
        if (!Utils.isJalreZa())
            return;

        PushAgent.getInstance(activity).onAppStart();
    }

    public void AddAlias(String userId){
        if (!Utils.isJalreZa()) {
            return;
        }
        // Registers the user id as an alias of type "MJLF" on the application's shared PushAgent.
        // The callback ignores whether registration succeeded.
        MyApplication.mPushAgent.addAlias(userId, "MJLF", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {

            }
        });
    }
}
