/* Stand-in for IMUI's RecordVoiceButton (cn.jiguang.imui), which no registry serves: hold to
   record a voice message with MediaRecorder, slide up to cancel, written from this app's calls. */
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;

import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;

public class RecordVoiceButton extends TextView {

    private RecordVoiceListener listener;
    private File voiceFile;
    private MediaRecorder recorder;
    private long startTime;
    private boolean cancelling;

    public RecordVoiceButton(Context context) {
        this(context, null);
    }

    public RecordVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(16);
        setTextColor(Color.parseColor("#333333"));
        setText("按住 说话");
    }

    void setRecordVoiceListener(RecordVoiceListener listener) {
        this.listener = listener;
    }

    /** The next recording goes to path/fileName (".m4a" is added when there is no extension). */
    public void setVoiceFilePath(String path, String fileName) {
        if (!fileName.contains(".")) {
            fileName = fileName + ".m4a";
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        voiceFile = new File(dir, fileName);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                voiceFile = null;
                if (listener != null) {
                    listener.onStartRecord();
                }
                if (voiceFile == null) {
                    setVoiceFilePath(getContext().getCacheDir().getPath(), "voice_" + System.currentTimeMillis());
                }
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                cancelling = event.getY() < -getResources().getDisplayMetrics().density * 50;
                if (recorder != null) {
                    // Feedback during recording is limited to this button's own label. The
                    // library's RecordVoiceButton also shows a recording indicator dialog.
                    setText(cancelling ? "松开手指，取消发送" : "松开 结束");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishRecording(cancelling || event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startRecording() {
        cancelling = false;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            setText("松开 结束");
        } catch (Exception e) {
            releaseRecorder();
            setText("无法录音");
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void finishRecording(boolean cancel) {
        if (recorder == null) {
            return;
        }
        int seconds = (int) ((System.currentTimeMillis() - startTime + 500) / 1000);
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        releaseRecorder();
        setText("按住 说话");
        if (cancel || !stopped || seconds < 1) {
            voiceFile.delete();
            if (listener != null) {
                listener.onCancelRecord();
            }
        } else if (listener != null) {
            listener.onFinishRecord(voiceFile, seconds);
        }
    }
}
