/*
 * Logs exception messages at error level and plain strings at debug level, under the package name
 * or a caller-given tag, all gated by one debug flag.
 */
package cn.valririo.common;

import android.util.Log;

public class LogUtil {
    private static final String TAG = LogUtil.class.getPackage().getName();

    /**
     * A compile-time constant; when it is false, every trace method returns before logging.
     */
    private static final boolean IS_DEBUG = true;

    public static void trace(Exception e) {
        if (!IS_DEBUG)
            return;

        // A null exception message is logged as an empty string.
        String message = e.getMessage();
        Log.e(TAG, message == null ? "" : message);
    }

    public static void trace(String message) {
        if (!IS_DEBUG)
            return;

        Log.d(TAG, message);
    }

    public static void trace(String tag, Exception e) {
        if (!IS_DEBUG)
            return;

        String message = e.getMessage();
        Log.e(tag, message == null ? "" : message);
    }

    public static void trace(String tag, String message) {
        if (!IS_DEBUG)
            return;

        Log.d(tag, message);
    }
}
