/*
 * An Android service that starts the X5 web engine from QbSdk as soon as the service is created.
 * onCreate first sets up the X5 environment with a callback that only logs. It then asks the SDK
 * to pre-initialize the core if the core reports itself as not yet initialized. The service cannot
 * be bound, because onBind returns null.
 */
package cn.valririo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.valririo.common.LogUtil;

import com.tencent.smtt.sdk.QbSdk;

public class PreLoadX5Service extends Service {

    /**
     * Only logs the outcome. The flag passed to onViewInitFinished is written to the trace as is,
     * and no other code here waits on these callbacks.
     */
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean is_init_sys_webview) {
            LogUtil.trace("PreLoadX5Service, onViewInitFinished is " + is_init_sys_webview);
        }

        @Override
        public void onCoreInitFinished() {
            // 系统webview内核初始化完成，并不表示x5内核初始化完成
            LogUtil.trace("PreLoadX5Service, 预加载中...onCoreInitFinished");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        initX5();
        preinitX5WebCore();
    }

    private void initX5() {
        // 初始化X5环境
        QbSdk.initX5Environment(getApplicationContext(), cb);
        LogUtil.trace("PreLoadX5Service, 预加载中...");
    }

    private void preinitX5WebCore() {
        // Skips preInit when the core is already initialized, so a recreated service does not
        // repeat it. The null callback means its completion is not observed.
        if (!QbSdk.isTbsCoreInited()) {
            LogUtil.trace("PreLoadX5Service, 预加载中...preinitX5WebCore");
            QbSdk.preInit(getApplicationContext(), null);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
