/* Stand-in for JMessage's Message, which no registry serves: one message in one user's
   conversation; sender and receiver each hold their own copy. */
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.api.BasicCallback;

public class Message {
    private static int nextId = 1;

    private final int id;
    private final UserInfo fromUser;
    private final String targetId;
    private final MessageContent content;
    private final long createTime;
    private boolean haveRead;
    private RequestCallback<Message> sendCompleteCallback;
    Conversation conversation;

    /** Made by JMessageClient: a message from fromUser to the user named targetId. */
    public Message(UserInfo fromUser, String targetId, MessageContent content, long createTime) {
        synchronized (Message.class) {
            id = nextId++;
        }
        this.fromUser = fromUser;
        this.targetId = targetId;
        this.content = content;
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    /** User name of the receiver; JMessageClient.sendMessage reads it. */
    public String getTargetID() {
        return targetId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public synchronized boolean haveRead() {
        return haveRead;
    }

    /** Marks a received message read, taking it off its conversation's unread count. */
    public void setHaveRead(final BasicCallback callback) {
        // Unlike JMessage, whose setHaveRead also sends a read receipt to the message's sender,
        // this stub only changes local state (the read flag and the conversation's unread count)
        // and always answers 0, "Success".
        Conversation unreadIn;
        synchronized (this) {
            unreadIn = haveRead ? null : conversation;
            haveRead = true;
        }
        if (unreadIn != null) {
            unreadIn.readOne();
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, "Success");
                }
            });
        }
    }

    public synchronized void setOnSendCompleteCallback(RequestCallback<Message> callback) {
        sendCompleteCallback = callback;
    }

    /** The callback JMessageClient.sendMessage answers (it may be set just after sending). */
    public synchronized RequestCallback<Message> getOnSendCompleteCallback() {
        return sendCompleteCallback;
    }

    synchronized void stored(Conversation conversation, boolean read) {
        this.conversation = conversation;
        this.haveRead = read;
    }
}
