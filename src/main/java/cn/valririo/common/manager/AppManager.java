/*
 * Tracks live activities in registration order so the whole app can be closed at once, and hands
 * out the application context. Registering drops finishing or destroyed entries and moves the
 * activity to the end. Exiting finishes every entry not already finishing, then empties the list.
 */
package cn.valririo.common.manager;

import android.app.Activity;
import android.content.Context;

import com.jalreza.homedraw.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录已打开的 Activity，用于退出应用。
 */
public class AppManager {
    private static final List<Activity> activities = new ArrayList<>();

    public static Context getApplication() {
        return MyApplication.getInstance();
    }

    public static void addActivity(Activity activity) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity existing = iterator.next();
            if (existing.isFinishing() || existing.isDestroyed()) {
                iterator.remove();
            }
        }
        // Removing before adding keeps one entry per activity and places a re-registered one last.
        activities.remove(activity);
        activities.add(activity);
    }

    /**
     * 关闭所有未关闭的 Activity。
     */
    public static void appExit() {
        // Iterating a copy keeps the loop unaffected by changes to the list while activities
        // finish.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
