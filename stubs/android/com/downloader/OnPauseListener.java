/* Stand-in for PRDownloader's OnPauseListener (com.mindorks.android:prdownloader), which no
   registry serves: called on the main thread, written from this app's calls. */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
