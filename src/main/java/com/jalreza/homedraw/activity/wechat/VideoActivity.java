/*
 * Plays a video attached to a chat message. The message is found from the user id and message id
 * in the intent, and its video file is downloaded while a progress dialog shows. On success the
 * file's path goes to the VideoView along with a media controller. The prepared listener either
 * seeks back to a position saved in onPause or starts playback, and the screen is kept on only
 * while playing.
 */
package com.jalreza.homedraw.activity.wechat;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.VideoContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.io.File;

public class VideoActivity extends BaseTitleActivity {

    ActivityViewHodler viewHodler = new ActivityViewHodler();

    class ActivityViewHodler extends TitleViewHolder {
        VideoView videoview_video;
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewHodler.videoview_video.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The saved position is read by the prepared listener; 0 means nothing to restore.
        mSavedCurrentPosition = viewHodler.videoview_video.getCurrentPosition();
        viewHodler.videoview_video.pause();
    }

    private void downloadFile() {
        Conversation conversation = JMessageClient.getSingleConversation(userId);
        Message msg = conversation.getMessage(jMessageId);
        showProgressDialog();
        VideoContent videoContent = (VideoContent) msg.getContent();
        // The callback hides the progress dialog first; status 0 is success, and any other status
        // shows a toast with the SDK's description.
        videoContent.downloadVideoFile(msg, new DownloadCompletionCallback() {
            @Override
            public void onComplete(int status, String desc, File file) {
                hideProgressDialog();
                if (status == 0) {
                    playVideoFile(file.getAbsolutePath());
                } else {
                    ToastUtil.showMessage("视频下载失败。" + desc);
                }
            }
        });
    }

    private void playVideoFile(String path) {
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(viewHodler.videoview_video);
        viewHodler.videoview_video.setMediaController(mediaController);
        viewHodler.videoview_video.setVideoPath(path);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        viewHodler.videoview_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                viewHodler.videoview_video.requestLayout();
                // Example: paused at 12000 ms, the view seeks back to 12000 and the saved value
                // resets to 0, so the next prepare starts through play(). A position of exactly 0
                // counts as nothing saved.
                if (mSavedCurrentPosition != 0) {
                    viewHodler.videoview_video.seekTo(mSavedCurrentPosition);
                    mSavedCurrentPosition = 0;
                } else {
                    play();
                }
            }
        });
        viewHodler.videoview_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                viewHodler.videoview_video.setKeepScreenOn(false);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here also clears the keep-screen-on flag set by play().
        pause();
    }

    private void play() {
        viewHodler.videoview_video.start();
        viewHodler.videoview_video.setKeepScreenOn(true);
    }

    private void pause() {
        viewHodler.videoview_video.pause();
        viewHodler.videoview_video.setKeepScreenOn(false);
    }

    private int mSavedCurrentPosition;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHodler;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // Defaults to 0 when the extra is missing; downloadFile runs right away with these values.
        jMessageId = getIntent().getIntExtra("jMessageId", 0);
        userId = getIntent().getStringExtra("userId");
        downloadFile();
    }

    private int jMessageId;

    private String userId;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video;
    }
}
