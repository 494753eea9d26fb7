/* Stand-in for JMessage's Conversation, which no registry serves: one user's single chat with
   another user, kept in memory by JMessageClient. */
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;

public class Conversation {
    private final UserInfo target;
    private final List<Message> messages = new ArrayList<>();
    private int unread;

    /** Made by JMessageClient for the user it belongs to. */
    public Conversation(UserInfo target) {
        this.target = target;
    }

    /** The logged-in user's chat with userName, made if needed; null if that user is not registered. */
    public static Conversation createSingleConversation(String userName) {
        return JMessageClient.singleConversation(userName, true);
    }

    public Object getTargetInfo() {
        return target;
    }

    public String getTargetId() {
        return target.getUserName();
    }

    public synchronized int getUnReadMsgCnt() {
        return unread;
    }

    public synchronized boolean setUnReadMessageCnt(int count) {
        if (count < 0) {
            return false;
        }
        unread = count;
        return true;
    }

    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized Message getMessage(int id) {
        for (Message m : messages) {
            if (m.getId() == id) {
                return m;
            }
        }
        return null;
    }

    /** Oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    /** Stores a message here (JMessageClient.sendMessage); an unread one counts in getUnReadMsgCnt. */
    public synchronized void addMessage(Message message, boolean unreadHere) {
        messages.add(message);
        message.stored(this, !unreadHere);
        if (unreadHere) {
            unread++;
        }
    }

    synchronized void readOne() {
        if (unread > 0) {
            unread--;
        }
    }
}
