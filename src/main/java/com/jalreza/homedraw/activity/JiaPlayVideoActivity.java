/*
 * Plays a video streamed from a URL passed in the launching intent, inside a VideoView with
 * standard media controls, under a title bar reading 视频播放. initDataBeforeView reads the URL.
 * initViewDisplayBody starts playback only when the network is available; otherwise it only shows
 * a toast. A progress dialog covers loading and, on newer platform versions, buffering. The
 * prepared, error and buffering-end callbacks hide it.
 */
package com.jalreza.homedraw.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.valririo.common.Utils;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

public class JiaPlayVideoActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Created eagerly so initViewHolder can hand this same instance to the base class, and every
     * other method reaches the views through it.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    private MediaController mMediaController;
    /**
     * Video address taken from the "string_extra" intent extra; it is null if the launcher gave no
     * such extra.
     */
    private String url;


    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_head_title.setText("视频播放");
        viewHolder.mjsdk_nav_right.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        super.initViewDisplayBody(savedInstanceState);
        if (Utils.isNetWorkAvailable(activity)) {
            toLoasVedio();
        } else {
            ToastUtil.showMessage("网络连接不可用");
        }
    }

    private void toLoasVedio() {
        // The dialog is shown before the URI is set. It is hidden by onPrepared, when playback
        // fails, or on newer versions when buffering ends while the video is playing.
        activity.showProgressDialog();
        Uri uri = Uri.parse(url);
        //使用MediaController
        viewHolder.videoview.setMediaController(new MediaController(this));
        // VideoView prepares the media asynchronously and reports back on the main thread, so
        // listeners registered later in this same call are already in place when preparation
        // finishes.
        viewHolder.videoview.setVideoURI(uri);
        // Calling start before preparation only records the wish to play; playback begins once the
        // media is ready.
        viewHolder.videoview.start();
        viewHolder.videoview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

            }
        });

        // show the progress dialog while buffering
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewHolder.videoview.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        activity.showProgressDialog();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        // The dialog is hidden only if playback is running when buffering ends; if
                        // the player is paused at that moment, the dialog stays up until a later
                        // callback hides it.
                        if (mp.isPlaying()) {
                            activity.hideProgressDialog();
                        }
                    }
                    // Returning true marks every info event as handled by this listener.
                    return true;
                }
            });
        }

        // Before JELLY_BEAN_MR2 no info listener is set, so apart from a playback error this is
        // the only place the dialog is hidden.
        viewHolder.videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mediaPlayer) {
                activity.hideProgressDialog();
            }
        });

        viewHolder.videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                activity.hideProgressDialog();
                // Returning false leaves the error unhandled here, so VideoView's own error
                // handling still runs after the dialog is hidden.
                return false;
            }
        });
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        super.initDataBeforeView(savedInstanceState);
        url = activity.getIntent().getStringExtra("string_extra");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_play_video_activity;
    }

    @Override
    public void onClick(View v) {
    }

    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout ly_head;
        VideoView videoview;
    }

}
