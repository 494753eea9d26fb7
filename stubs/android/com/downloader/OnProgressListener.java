/* Stand-in for PRDownloader's OnProgressListener (com.mindorks.android:prdownloader), which no
   registry serves: called on the main thread, written from this app's calls. */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
