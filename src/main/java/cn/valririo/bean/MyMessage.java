/*
 * Adapts one chat message to the IMessage interface that the chat UI reads. Each instance gets its
 * own msgId in the constructor, so two messages with the same text stay distinct. jMessageId stays
 * 0 until setjMessageId() is called. The status starts as SEND_SUCCEED, so a message that is still
 * being sent must be given another status explicitly.
 */
package cn.valririo.bean;

import java.util.UUID;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

/**
 * 微聊列表里的一条消息。msgId 是列表内的唯一标识，jMessageId 是极光消息的 id。
 */
public class MyMessage implements IMessage {

    private String msgId;
    private int jMessageId;
    private String text;
    private int type;
    private String timeString;
    private IUser user;
    private String mediaFilePath;
    /**
     * Stays 0 until setDuration() is called.
     */
    private long duration;
    private MessageStatus messageStatus = MessageStatus.SEND_SUCCEED;

    /**
     * @param text 文本内容，图片、语音、视频消息传 null
     * @param type IMessage.MessageType 的 ordinal
     */
    public MyMessage(String text, int type) {
        this.text = text;
        this.type = type;
        // A new UUID per object, so rebuilding a message from the same data gives it a different
        // msgId.
        this.msgId = UUID.randomUUID().toString();
    }

    @Override
    public String getMsgId() {
        return msgId;
    }

    public int getJMessageId() {
        return jMessageId;
    }

    /**
     * Sets the value that getJMessageId() returns.
     */
    public void setjMessageId(int jMessageId) {
        this.jMessageId = jMessageId;
    }

    @Override
    public IUser getFromUser() {
        return user;
    }

    public void setUserInfo(IUser user) {
        this.user = user;
    }

    @Override
    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
