/*
 * Fetches string and color resources through the application held by AppManager, so callers need
 * no Context. One lazily created instance serves everyone, and each call looks the Resources up
 * again.
 */
package cn.valririo.common;

import android.content.res.Resources;

import cn.valririo.common.manager.AppManager;

/**
 * 取应用的字符串与颜色资源。
 */
public class ResourceUtils {
    private static ResourceUtils instance;

    public static ResourceUtils getInstance() {
        if (instance == null) {
            instance = new ResourceUtils();
        }
        return instance;
    }

    private Resources resources() {
        return AppManager.getApplication().getResources();
    }

    public String getString(int id, Object... formatArgs) {
        // formatArgs fill the resource's format specifiers in order; with no arguments the text
        // comes back as stored.
        return resources().getString(id, formatArgs);
    }

    public int getColor(int id) {
        return resources().getColor(id);
    }
}
