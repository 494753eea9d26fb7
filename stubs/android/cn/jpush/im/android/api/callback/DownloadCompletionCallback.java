/* Stand-in for JMessage's DownloadCompletionCallback, which no registry serves: the end of a media
   file download, 0 meaning success. */
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {
    public abstract void onComplete(int responseCode, String responseMessage, File file);
}
