/* Stand-in for afinal's FinalHttp (net.tsz.afinal), which no registry serves: a multipart POST
   over HttpURLConnection on a background thread, callbacks on the main thread, written from this
   app's calls. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class FinalHttp {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Each call starts its own thread, and the callback's onStart and onLoading are never called,
     * unlike afinal.
     */
    public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                send(url, params, callBack);
            }
        }, "FinalHttp");
        worker.setDaemon(true);
        worker.start();
    }

    @SuppressWarnings("unchecked")
    private <T> void send(String url, AjaxParams params, final AjaxCallBack<T> callBack) {
        HttpURLConnection connection = null;
        int status = 0;
        try {
            String boundary = "----FinalHttp" + UUID.randomUUID().toString().replace("-", "");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            for (Map.Entry<String, String> h : headers.entrySet()) {
                connection.setRequestProperty(h.getKey(), h.getValue());
            }
            // Always multipart, even with no files, while afinal sends URL-encoded form data when
            // no file is added.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            try {
                if (params != null) {
                    // Only file parts are written, while afinal also posts the string values put
                    // into AjaxParams.
                    for (Map.Entry<String, File> part : params.getFiles().entrySet()) {
                        File file = part.getValue();
                        String type = URLConnection.guessContentTypeFromName(file.getName());
                        out.write(("--" + boundary + "\r\n"
                                + "Content-Disposition: form-data; name=\"" + part.getKey()
                                + "\"; filename=\"" + file.getName() + "\"\r\n"
                                + "Content-Type: " + (type == null ? "application/octet-stream" : type)
                                + "\r\n\r\n").getBytes("UTF-8"));
                        InputStream in = new FileInputStream(file);
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
            status = connection.getResponseCode();
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (body != null) {
                try {
                    copy(body, bytes);
                } finally {
                    body.close();
                }
            }
            final String text = bytes.toString("UTF-8");
            final int code = status;
            if (code >= 200 && code < 300) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess((T) text);
                    }
                });
            } else {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new java.io.IOException("HTTP " + code), code, text);
                    }
                });
            }
        } catch (final Exception e) {
            final int code = status;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(e, code, e.getMessage());
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
