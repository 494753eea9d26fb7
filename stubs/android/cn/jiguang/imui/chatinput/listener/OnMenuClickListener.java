/* Stand-in for IMUI's OnMenuClickListener (cn.jiguang.imui), which no registry serves: sending
   and the menu buttons of ChatInputView; a switch... method returning false keeps its panel shut. */
package cn.jiguang.imui.chatinput.listener;

import java.util.List;

import cn.jiguang.imui.chatinput.model.FileItem;

public interface OnMenuClickListener {
    /** Returns true when the text was sent, which clears the input field. */
    boolean onSendTextMessage(CharSequence input);

    void onSendFiles(List<FileItem> list);

    boolean switchToMicrophoneMode();

    boolean switchToGalleryMode();

    boolean switchToCameraMode();

    boolean switchToEmojiMode();
}
