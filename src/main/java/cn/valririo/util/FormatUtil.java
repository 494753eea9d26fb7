package cn.valririo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import cn.valririo.common.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片等文件的保存。
 */
public class FormatUtil {

    private static FormatUtil mInstance;

    private Context context;

    private FormatUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance. Contexts passed later are ignored.
     */
    public static FormatUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FormatUtil(context);
        }
        return mInstance;
    }

    /**
     * 把图片以 JPEG 存到相册目录（Pictures/jmm/）下，同名文件会被覆盖，并通知媒体库扫描。
     * 总是返回目标文件；保存失败时文件不存在（exists() 为 false）。
     */
    public File saveImage(Bitmap bitmap, String imageName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jmm");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, imageName);
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.trace(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.trace(e);
                }
            }
        }
        if (!saved) {
            // 写了一半的文件不留下
            file.delete();
            return file;
        }
        // 让相册能看到新图片
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        return file;
    }
}
