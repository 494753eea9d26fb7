/*
 * Downloads an image on a new thread, shrinks it if asked, saves it as PNG and hands the bitmap to
 * a listener on the main thread. The constructor fixes the download directory, and each loadImage
 * call runs on its own thread. Once that thread runs, the listener is always called back. It gets
 * null if nothing could be decoded.
 */
package com.jalreza.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台下载图片并保存到本地文件，完成后在主线程回调；width 大于 0 时按该宽度等比缩放后保存。
 */
public class MJSdkImageDownLoader {
    private Activity activity;
    private String dir;
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface AsyncImageLoaderListener {
        void onImageLoader(int tag, Bitmap bitmap);
    }

    public MJSdkImageDownLoader(Activity activity, String dir) {
        this.activity = activity;
        this.dir = dir;
    }

    public void loadImage(final int tag, final String url, final String localPath, final String fileName,
                          final int width, final AsyncImageLoaderListener listener) {
        // A null or empty url returns before any thread starts, so in that case the listener is
        // never called.
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    new File(dir).mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                    // Only shrinks, never enlarges, and keeps the aspect ratio with integer math.
                    // For example, 1200x800 with width 600 becomes 600x400 (800*600/1200).
                    if (bitmap != null && width > 0 && bitmap.getWidth() > width) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
                    }
                    if (bitmap != null) {
                        // An explicit localPath takes priority over dir plus fileName.
                        String path = localPath != null ? localPath : dir + "/" + fileName;
                        // 先写到临时文件，写完再改名，读的人不会读到写了一半的文件
                        File part = new File(path + ".part");
                        FileOutputStream out = new FileOutputStream(part);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        part.renameTo(new File(path));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The bitmap is copied to a final local so the posted Runnable can capture it. The
                // callback still runs after an exception and carries whatever bitmap had been
                // decoded, which may be non-null if only the save failed.
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onImageLoader(tag, result);
                        }
                    }
                });
            }
        }.start();
    }
}
