/* Stand-in for PRDownloader's Error (com.mindorks.android:prdownloader), which no registry
   serves: what made a download fail, written from this app's calls. */
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error: " + message;
    }
}
