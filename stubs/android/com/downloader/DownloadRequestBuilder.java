/* Stand-in for PRDownloader's request builder (com.mindorks.android:prdownloader), which no
   registry serves: builds the DownloadRequest for a URL, folder and file name, written from this
   app's calls. */
package com.downloader;

public class DownloadRequestBuilder {
    private final String url;
    private final String dirPath;
    private final String fileName;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
