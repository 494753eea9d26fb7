/*
 * Static helpers that look up a resource id by name, test the camera by opening it and releasing
 * it again, and check or decode a file only when the path names an existing regular file.
 */
package com.jalreza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.io.File;

public class CommonUtil {

    /**
     * 按名字取资源 id，如 ("layout", "mjsdk_photo_list_activity")；找不到时为 0。
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 相机能打开即可用（权限被拒或被占用时打不开）。
     */
    public static boolean isCameraUseable() {
        Camera camera = null;
        try {
            // If open throws, the method returns false; the finally block releases any camera it
            // did open, so the test never keeps the camera held.
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    public static boolean isFileExists(File dir, String fileName) {
        return dir != null && fileName != null && new File(dir, fileName).isFile();
    }

    public static Bitmap getBitmapFromPath(String path) {
        // Checking isFile first means a missing path or a directory returns null without being
        // decoded.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
