/* Stand-in for PRDownloader's OnDownloadListener (com.mindorks.android:prdownloader), which no
   registry serves: called on the main thread, written from this app's calls. */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
