/* Stand-in for Umeng push's PushAgent, which no registry serves: no push server; register answers a
   stable per-install device token kept in SharedPreferences, aliases are kept there too. */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void register(final IUmengRegisterCallback callback) {
        final String token;
        synchronized (this) {
            String t = prefs.getString("device_token", null);
            if (t == null) {
                // The token is made on the device, and no push server is contacted, unlike Umeng's
                // register.
                t = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
                prefs.edit().putString("device_token", t).commit();
            }
            token = t;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    public void addAlias(final String alias, final String aliasType, final UTrack.ICallBack callback) {
        // The alias is only stored on the device and always reported as set, unlike Umeng, which
        // sends it to its server.
        prefs.edit().putString("alias_" + aliasType, alias).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(true, "alias " + alias + " set for type " + aliasType);
            }
        });
    }
}
