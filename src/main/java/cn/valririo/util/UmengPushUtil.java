/*
 * Lazily created single instance that, only while Utils.isJalreZa() is true, reports app start to
 * the Umeng PushAgent and binds a user id as a push alias of type "MJLF" through the application's
 * shared PushAgent.
 */
package cn.valririo.util;

import android.app.Activity;

import cn.valririo.common.Utils;

import com.jalreza.homedraw.MyApplication;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * 用户指定推送
 *
 */
public class UmengPushUtil {
	private static UmengPushUtil instance;
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static UmengPushUtil getInstance(){
		if (instance == null) {
			instance = new UmengPushUtil();
		}
		return instance;
	}
	
	/**
     * 初始化推送
     */
    public void initPushOnAppStart(Activity activity){
    	// Push is used only when Utils.isJalreZa() is true. Otherwise both methods return at once.
    	if (!Utils.isJalreZa()) {
    		return;
    	}
        PushAgent.getInstance(activity).onAppStart();
    }
    /**
     * 添加别名
     */
    public void AddAlias(String userId){
    	if (!Utils.isJalreZa()) {
    		return;
    	}
		// The result of the alias request is discarded because the callback body is empty.
		MyApplication.mPushAgent.addAlias(userId, "MJLF", new UTrack.ICallBack(){
		    @Override
		        public void onMessage(boolean isSuccess, String message) {

		    }
	    });
    }
   
}
