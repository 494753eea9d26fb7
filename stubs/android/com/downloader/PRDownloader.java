/* Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves:
   HTTP downloads into a given file on a background thread, written from this app's calls. */
package com.downloader;

public class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Stops the download with this id; its partial file is deleted and onCancel follows. */
    public static void cancel(int downloadId) {
        DownloadRequest.cancel(downloadId);
    }
}
