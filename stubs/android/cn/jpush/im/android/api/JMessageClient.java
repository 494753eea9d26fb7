/* Stand-in for JMessage's JMessageClient (JPush IM), which no registry serves: users, conversations
   and messages live in memory for this process, keyed by user name, and events go to the receivers
   registered by the user they are for. A process start (init) begins with no receivers and nobody
   logged in. Messages that reach a user while someone else is logged in here wait for that user's
   next login, which delivers them as OfflineMessageEvents and shows one notification per
   conversation; tapping it broadcasts to the app's IMReceiver, which hands on a
   NotificationClickEvent. */
package cn.jpush.im.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VideoContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    /** The broadcast a message notification sends when tapped; the app's IMReceiver takes it. */
    public static final String ACTION_NOTIFICATION_CLICK = "cn.jpush.im.android.action.NOTIFICATION_CLICK_PROXY";
    private static final String CHANNEL = "jmessage";
    private static final int USER_NOT_EXIST = 801003;
    private static final int WRONG_PASSWORD = 801004;
    private static final int USER_EXISTS = 898001;
    private static final int TARGET_NOT_EXIST = 898002;
    private static final int NOT_LOGGED_IN = 871300;
    private static final int BAD_ARGUMENT = 871301;

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    /** Each entry: the receiver object and the user logged in when it registered (may be null). */
    private static final List<Object[]> receivers = new ArrayList<>();
    /** Per user: messages that reached them while they were not the one logged in here. */
    private static final Map<String, List<Message>> offline = new HashMap<>();
    private static int notificationCount;
    private static String me;
    private static Context appContext;
    private static int thumbCount;

    /**
     * This does nothing here; in JMessage it switches the SDK's debug logging.
     */
    public static void setDebugMode(boolean enable) {
    }

    /** The start of a process: no event receivers yet and nobody logged in. */
    public static synchronized void init(Context context, boolean msgRoaming) {
        // msgRoaming is ignored here. In JMessage it chooses whether chat history roams from the
        // server to this device on login.
        appContext = context.getApplicationContext();
        receivers.clear();
        me = null;
    }

    public static void register(String userName, String password, BasicCallback callback) {
        // Only empty names and passwords are refused here. JMessage also enforces rules on their
        // length and characters.
        int code = 0;
        String desc = "Success";
        synchronized (JMessageClient.class) {
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                code = BAD_ARGUMENT;
                desc = "user name and password must not be empty";
            } else if (users.containsKey(userName)) {
                code = USER_EXISTS;
                desc = "user exist";
            } else {
                passwords.put(userName, password);
                users.put(userName, new UserInfo(userName));
                conversations.put(userName, new LinkedHashMap<String, Conversation>());
            }
        }
        answer(callback, code, desc);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        int code = 0;
        String desc = "Success";
        List<Message> waiting = null;
        synchronized (JMessageClient.class) {
            if (userName == null || !users.containsKey(userName)) {
                code = USER_NOT_EXIST;
                desc = "user not exist";
            } else if (!passwords.get(userName).equals(password)) {
                code = WRONG_PASSWORD;
                desc = "invalid password";
            } else {
                me = userName;
                waiting = offline.remove(userName);
            }
        }
        answer(callback, code, desc);
        if (waiting != null) {
            deliverOffline(userName, waiting);
        }
    }

    /** One OfflineMessageEvent and one notification (of the newest message) per conversation, for
        the messages still unread. */
    private static void deliverOffline(String userName, List<Message> waiting) {
        Map<Conversation, List<Message>> byConversation = new LinkedHashMap<>();
        for (Message m : waiting) {
            if (m.haveRead()) {
                continue;
            }
            Conversation c;
            synchronized (JMessageClient.class) {
                c = conversationOf(userName, m.getFromUser().getUserName(), false);
            }
            if (!byConversation.containsKey(c)) {
                byConversation.put(c, new ArrayList<Message>());
            }
            byConversation.get(c).add(m);
        }
        for (Map.Entry<Conversation, List<Message>> e : byConversation.entrySet()) {
            deliver(userName, new OfflineMessageEvent(e.getKey(), e.getValue()));
            List<Message> list = e.getValue();
            showNotification(userName, list.get(list.size() - 1));
        }
    }

    private static void showNotification(String owner, Message message) {
        if (appContext == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id;
        synchronized (JMessageClient.class) {
            id = ++notificationCount;
        }
        Intent click = new Intent(ACTION_NOTIFICATION_CLICK)
                .setPackage(appContext.getPackageName())
                .putExtra("owner", owner)
                .putExtra("messageId", message.getId());
        PendingIntent pending = PendingIntent.getBroadcast(appContext, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String from = message.getFromUser().getNickname();
        if (TextUtils.isEmpty(from)) {
            from = message.getFromUser().getUserName();
        }
        int icon = appContext.getApplicationInfo().icon;
        Notification notification = new Notification.Builder(appContext, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(from)
                .setContentText(summary(message))
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build();
        manager.notify(id, notification);
    }

    private static String summary(Message message) {
        switch (message.getContentType()) {
            case text:
                return ((TextContent) message.getContent()).getText();
            case image:
                return "[图片]";
            case voice:
                return "[语音]";
            case video:
                return "[视频]";
            default:
                return "[文件]";
        }
    }

    /** Used by IMReceiver when a message notification was tapped: the owner's receivers get a
        NotificationClickEvent for that message. */
    public static void notificationClicked(String owner, int messageId) {
        Message found = null;
        synchronized (JMessageClient.class) {
            Map<String, Conversation> map = owner == null ? null : conversations.get(owner);
            if (map != null) {
                for (Conversation c : map.values()) {
                    if (found == null) {
                        found = c.getMessage(messageId);
                    }
                }
            }
        }
        if (found != null) {
            deliver(owner, new NotificationClickEvent(found));
        }
    }

    public static synchronized void logout() {
        me = null;
    }

    /** The logged-in user's conversations, the one with the newest message first. */
    public static synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        if (me != null) {
            list.addAll(conversations.get(me).values());
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(latest(b), latest(a));
            }
        });
        return list;
    }

    private static long latest(Conversation c) {
        Message m = c.getLatestMessage();
        return m == null ? 0 : m.getCreateTime();
    }

    public static Conversation getSingleConversation(String userName) {
        return singleConversation(userName, false);
    }

    /** Used by Conversation.createSingleConversation: the logged-in user's chat with userName, made
        on request when userName is registered; null when nobody is logged in. */
    public static synchronized Conversation singleConversation(String userName, boolean create) {
        return me == null ? null : conversationOf(me, userName, create);
    }

    private static Conversation conversationOf(String owner, String target, boolean create) {
        Map<String, Conversation> map = conversations.get(owner);
        Conversation c = map.get(target);
        if (c == null && create && users.containsKey(target)) {
            c = new Conversation(users.get(target));
            map.put(target, c);
        }
        return c;
    }

    public static Message createSingleTextMessage(String userName, String text) {
        return create(userName, new TextContent(text));
    }

    public static Message createSingleImageMessage(String userName, File imageFile) throws FileNotFoundException {
        return create(userName, new ImageContent(imageFile));
    }

    public static Message createSingleVoiceMessage(String userName, File voiceFile, int duration) throws FileNotFoundException {
        return create(userName, new VoiceContent(voiceFile, duration));
    }

    /** The thumbnail bitmap is written to a file (png or jpg by thumbFormat) in the cache dir. */
    public static Message createSingleVideoMessage(String userName, String appKey, Bitmap thumbImage, String thumbFormat,
                                                   File videoFile, String videoFileName, int duration) throws IOException {
        // appKey and videoFileName are ignored here. In JMessage, appKey selects the application
        // of the target user and videoFileName names the sent file.
        if (videoFile == null || !videoFile.isFile()) {
            throw new FileNotFoundException("video file not found: " + videoFile);
        }
        String thumbPath = null;
        if (thumbImage != null) {
            boolean png = "png".equalsIgnoreCase(thumbFormat);
            File dir = appContext != null ? appContext.getCacheDir() : videoFile.getAbsoluteFile().getParentFile();
            int n;
            synchronized (JMessageClient.class) {
                n = ++thumbCount;
            }
            File thumb = new File(dir, "jmessage_thumb_" + System.currentTimeMillis() + "_" + n + (png ? ".png" : ".jpg"));
            FileOutputStream out = new FileOutputStream(thumb);
            try {
                thumbImage.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            thumbPath = thumb.getAbsolutePath();
        }
        return create(userName, new VideoContent(thumbPath, videoFile.getAbsolutePath(), duration));
    }

    private static synchronized Message create(String userName, MessageContent content) {
        return new Message(me == null ? null : users.get(me), userName, content, System.currentTimeMillis());
    }

    /** Stores the message with the sender and (as an unread copy) with the receiver, answers the
        message's completion callback, then sends a MessageEvent to the receiver's event receivers. */
    public static void sendMessage(final Message message) {
        int code = 0;
        String desc = "Success";
        Message received = null;
        synchronized (JMessageClient.class) {
            UserInfo from = message.getFromUser();
            String target = message.getTargetID();
            if (me == null || from == null || !me.equals(from.getUserName())) {
                code = NOT_LOGGED_IN;
                desc = "user not logged in";
            } else if (target == null || !users.containsKey(target)) {
                code = TARGET_NOT_EXIST;
                desc = "target user not exist";
            } else {
                conversationOf(me, target, true).addMessage(message, false);
                if (!target.equals(me)) {
                    received = new Message(from, target, message.getContent(), message.getCreateTime());
                    conversationOf(target, me, true).addMessage(received, true);
                    if (!offline.containsKey(target)) {
                        offline.put(target, new ArrayList<Message>());
                    }
                    offline.get(target).add(received);
                }
            }
        }
        final int c = code;
        final String d = desc;
        post(new Runnable() {
            @Override
            public void run() {
                RequestCallback<Message> callback = message.getOnSendCompleteCallback();
                if (callback != null) {
                    callback.gotResult(c, d, message);
                }
            }
        });
        if (received != null) {
            deliver(message.getTargetID(), new MessageEvent(received));
        }
    }

    /** Events later reach the receiver's public onEvent / onEventMainThread methods taking them,
        once for each time it was registered. */
    public static synchronized void registerEventReceiver(Object receiver) {
        receivers.add(new Object[]{receiver, me});
    }

    /** Ends every registration of the receiver. */
    public static synchronized void unRegisterEventReceiver(Object receiver) {
        int i;
        while ((i = indexOf(receiver)) >= 0) {
            receivers.remove(i);
        }
    }

    private static int indexOf(Object receiver) {
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i)[0] == receiver) {
                return i;
            }
        }
        return -1;
    }

    /** Calls, on the main looper, the event methods of the receivers registered by userName (or
        registered while nobody was logged in). */
    private static void deliver(String userName, final Object event) {
        List<Object> targets = new ArrayList<>();
        synchronized (JMessageClient.class) {
            for (Object[] r : receivers) {
                if (r[1] == null || r[1].equals(userName)) {
                    targets.add(r[0]);
                }
            }
        }
        for (final Object receiver : targets) {
            for (final Method m : receiver.getClass().getMethods()) {
                boolean named = m.getName().equals("onEvent") || m.getName().equals("onEventMainThread");
                if (!named || m.getParameterTypes().length != 1 || !m.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                m.setAccessible(true);
                // Both onEvent and onEventMainThread are run on the main looper here. In JMessage,
                // onEvent runs off the main thread and only onEventMainThread runs on it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (JMessageClient.class) {
                            if (indexOf(receiver) < 0) {
                                return;
                            }
                        }
                        try {
                            m.invoke(receiver, event);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            Throwable t = e.getCause();
                            if (t instanceof RuntimeException) {
                                throw (RuntimeException) t;
                            }
                            if (t instanceof Error) {
                                throw (Error) t;
                            }
                            throw new IllegalStateException(t);
                        }
                    }
                });
            }
        }
    }

    private static void answer(final BasicCallback callback, final int code, final String desc) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, desc);
                }
            });
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
