/* Stand-in for JMessage's VideoContent, which no registry serves: a video message's thumbnail and
   video files; they stay on this device, so a "download" hands back the local file. */
package cn.jpush.im.android.api.content;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

public class VideoContent extends MessageContent {
    private final String thumbPath;
    private final String videoPath;
    private final int duration;

    /** Built by JMessageClient.createSingleVideoMessage; thumbPath may be null (no thumbnail). */
    public VideoContent(String thumbPath, String videoPath, int duration) {
        this.thumbPath = thumbPath;
        this.videoPath = videoPath;
        this.duration = duration;
    }

    public String getThumbLocalPath() {
        return thumbPath;
    }

    public String getVideoLocalPath() {
        return videoPath;
    }

    public int getDuration() {
        return duration;
    }

    public void downloadVideoFile(Message message, final DownloadCompletionCallback callback) {
        final File file = videoPath == null ? null : new File(videoPath);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (file != null && file.isFile()) {
                    callback.onComplete(0, "Success", file);
                } else {
                    callback.onComplete(-1, "video file not found: " + videoPath, null);
                }
            }
        });
    }

    public void autoDownloadWhenMsgReceived(Message message, DownloadCompletionCallback callback) {
        downloadVideoFile(message, callback);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.video;
    }
}
