/* Stand-in for IMUI's RecordVoiceListener (cn.jiguang.imui), which no registry serves: the
   hold-to-talk button's recording events. */
package cn.jiguang.imui.chatinput.listener;

import java.io.File;

public interface RecordVoiceListener {
    /** Called before recording starts; the place to set the file with setVoiceFilePath. */
    void onStartRecord();

    /** duration is in seconds. */
    void onFinishRecord(File voiceFile, int duration);

    void onCancelRecord();

    void onPreviewCancel();

    void onPreviewSend();
}
