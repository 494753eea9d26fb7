/* Stand-in for PRDownloader's DownloadRequest (com.mindorks.android:prdownloader), which no
   registry serves: an HttpURLConnection download on a background thread with its callbacks
   posted to the main thread, written from this app's calls. */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int id = NEXT_ID.getAndIncrement();
    private volatile boolean cancelled;
    private OnStartOrResumeListener startListener;
    private OnPauseListener pauseListener;
    private OnCancelListener cancelListener;
    private OnProgressListener progressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        pauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download and returns its id for PRDownloader.cancel. */
    public int start(final OnDownloadListener listener) {
        RUNNING.put(id, this);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }, "PRDownloader-" + id);
        worker.setDaemon(true);
        worker.start();
        return id;
    }

    static void cancel(int downloadId) {
        DownloadRequest request = RUNNING.get(downloadId);
        if (request != null) {
            request.cancelled = true;
        }
    }

    private void download(final OnDownloadListener listener) {
        File target = new File(dirPath, fileName);
        File temp = new File(dirPath, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            post(new Runnable() {
                @Override
                public void run() {
                    if (startListener != null) {
                        startListener.onStartOrResume();
                    }
                }
            });
            URL address = new URL(url);
            for (int redirects = 0; ; redirects++) {
                connection = (HttpURLConnection) address.openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                if (code >= 300 && code < 400 && redirects < 5 && connection.getHeaderField("Location") != null) {
                    address = new URL(address, connection.getHeaderField("Location"));
                    connection.disconnect();
                    continue;
                }
                if (code < 200 || code >= 300) {
                    throw new java.io.IOException("HTTP " + code);
                }
                break;
            }
            final long total = connection.getContentLengthLong();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            long written = 0;
            long lastPost = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    written += n;
                    long now = System.currentTimeMillis();
                    if (total > 0 && progressListener != null && (now - lastPost >= 100 || written == total)) {
                        lastPost = now;
                        final Progress progress = new Progress(written, total);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    progressListener.onProgress(progress);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                temp.delete();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                });
                return;
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("cannot move " + temp + " to " + target);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete();
                }
            });
        } catch (final Exception e) {
            temp.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    } else {
                        listener.onError(new Error(String.valueOf(e)));
                    }
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            RUNNING.remove(id);
        }
    }

    private static void post(Runnable action) {
        MAIN.post(action);
    }
}
