/* Stand-in for IMUI's IMessage (cn.jiguang.imui), which no registry serves: one chat message as
   MsgListAdapter shows it; getType() is the ordinal of a MessageType. */
package cn.jiguang.imui.commons.models;

public interface IMessage {

    enum MessageType {
        SEND_TEXT, RECEIVE_TEXT, SEND_IMAGE, RECEIVE_IMAGE, SEND_VOICE, RECEIVE_VOICE,
        SEND_VIDEO, RECEIVE_VIDEO
    }

    /**
     * This has fewer statuses than IMUI's, which also has SEND_GOING and SEND_FAILED among others.
     */
    enum MessageStatus {
        SEND_SUCCEED, RECEIVE_GOING, RECEIVE_SUCCEED
    }

    String getMsgId();

    IUser getFromUser();

    String getTimeString();

    int getType();

    MessageStatus getMessageStatus();

    String getText();

    String getMediaFilePath();

    long getDuration();
}
