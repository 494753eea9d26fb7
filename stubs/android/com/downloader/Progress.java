/* Stand-in for PRDownloader's Progress (com.mindorks.android:prdownloader), which no registry
   serves: bytes written so far and the total size, written from this app's calls. */
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
