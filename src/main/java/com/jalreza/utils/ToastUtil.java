/*
 * Keeps one application Context set by init and posts every toast to a main-looper Handler, so any
 * thread can show a message.
 */
package com.jalreza.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 全局 Toast：在主线程显示，任何线程都可以调用。
 */
public class ToastUtil {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context ctx) {
        // Stores the application context, not the caller's context, in the static field.
        context = ctx.getApplicationContext();
    }

    public static void showMessage(String message) {
        showMessage(message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(int resId) {
        showMessage(resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(int resId, int duration) {
        // The resource string is resolved on the calling thread; before init, context is null and
        // the call does nothing.
        if (context != null) {
            showMessage(context.getString(resId), duration);
        }
    }

    public static void showMessage(final String message, final int duration) {
        // Before init, and for null or empty messages, the call silently does nothing.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}
