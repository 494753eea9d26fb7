/*
 * Exercises messaging end to end: sending in the chat screen, reloading history, unread counts and
 * previews in the conversation list, the membership gate, routing from a notification tap, paging
 * of system messages, a customer without IM, the picture and video viewers, and profile completion
 * with an avatar upload. imUser() creates a new account and launches the app once so it signs in
 * to IM; calling it several times gives several users, and the last one created is the one signed
 * in. Tests seed the server store, drive the screens, and then check rows, toasts, launched
 * intents and the stored user. The finders find(), views() and shown() walk the view tree because
 * list rows repeat their ids.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jpush.im.android.api.JMessageClient;
import cn.valririo.bean.JiaCityBean;
import cn.valririo.common.SPUtil;
import cn.valririo.common.manager.AccountManager;

import com.google.gson.JsonObject;
import com.jalreza.homedraw.activity.JiaHomeActivity;
import com.jalreza.homedraw.activity.JiaMineMsgActivity;
import com.jalreza.homedraw.activity.JiaSelectCityActivity;
import com.jalreza.homedraw.activity.SystemMessageListActivity;
import com.jalreza.homedraw.activity.wechat.BrowserImageActivity;
import com.jalreza.homedraw.activity.wechat.MessageHomeActivity;
import com.jalreza.homedraw.activity.wechat.VideoActivity;
import com.jalreza.homedraw.activity.wechat.WChatActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages and chat: the chat screen, the conversation list, system messages, IM notifications. */
public class ChatTest extends AppTestBase {
    /** The IM password the app signs in with (MainActivity). */
    private static final String IM_PASSWORD = "YOUR_JMESSAGE_PASSWORD";

    /** A new account that has started the app from the launcher once, which signs it in to IM. */
    private String imUser() throws Exception {
        // home() creates a fresh account for phone; launching MainActivity then has to route to
        // the home screen, which signs the account in.
        home();
        MainActivity splash = start(MainActivity.class, launcher());
        assertEquals(JiaHomeActivity.class.getName(), started(splash));
        return phone;
    }

    /** An appointment message for the signed-in user from a customer with that IM user name. */
    private static JsonObject appointment(String customer, String name) {
        JsonObject message = new JsonObject();
        // nanoTime keeps ids distinct when a test adds several messages.
        message.addProperty("id", "m" + System.nanoTime());
        message.addProperty("type", "order");
        message.addProperty("text", name + "预约了量房");
        message.addProperty("name", name);
        message.addProperty("phone", customer);
        message.addProperty("openId", customer);
        message.addProperty("time", "2024-05-01 10:00");
        message.addProperty("createdAt", "2024-04-30 18:00");
        return message;
    }

    private static ChatInputView input(Activity chat) {
        return (ChatInputView) chat.findViewById(R.id.chat_input);
    }

    private static void send(Activity chat, String text) {
        input(chat).getInputView().setText(text);
        // The send button is located by its text inside the input view.
        find(input(chat), Button.class, "发送").performClick();
    }

    private static int rows(Activity screen, int id) {
        // This counts the adapter's items, not the rows laid out on screen.
        return ((RecyclerView) screen.findViewById(id)).getAdapter().getItemCount();
    }

    /** The first view of that class under root whose text is the given one. */
    private static <T extends View> T find(View root, Class<T> cls, String text) {
        // A null text matches any view of the class; a non-null text compares against the view's
        // text. The search is depth-first and returns the first hit or null.
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view with that id that is on screen (rows of a list repeat their ids). */
    private static View shown(Activity screen, int id) throws Exception {
        // A one-element array carries the result out of the lambda, which cannot assign a local
        // variable.
        final View[] found = new View[1];
        waitUntil("a view " + screen.getResources().getResourceEntryName(id), () -> {
            for (View view : views(screen.getWindow().getDecorView(), View.class)) {
                // Rows in a list repeat their ids, so only a view that is actually shown counts.
                if (view.getId() == id && view.isShown()) {
                    found[0] = view;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void chatFromASystemMessageSendsTexts() throws Exception {
        String customer = imUser();
        // The second account is the one signed in, so the appointment is added to its messages and
        // the first account acts as the customer.
        String me = imUser();
        server.store().messages(me).add(appointment(customer, "王先生"));
        List<String> broadcasts = new ArrayList<>();
        // The receiver records each unread-count broadcast so the test can count the sends that
        // went through.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("action_update_unread_msg_num"));

        SystemMessageListActivity messages = start(SystemMessageListActivity.class, new Intent());
        shown(messages, R.id.btn_appointment_contact).performClick();
        clickVisible(dialogShowing("微信联系"), R.id.txt_wechat);
        assertEquals(WChatActivity.class.getName(), started(messages));
        WChatActivity chat = start(WChatActivity.class, lastStarted);
        assertEquals("王先生", ((TextView) chat.findViewById(R.id.mjsdk_head_title)).getText().toString());

        // The empty text adds neither a row nor a broadcast: three sends give two rows and two
        // broadcasts, and the input is cleared after a send.
        send(chat, "");
        send(chat, "你好");
        send(chat, "明天上午量房可以吗");
        settle(300);
        assertEquals(2, rows(chat, R.id.msg_list));
        assertEquals("", input(chat).getInputView().getText().toString());
        assertEquals(2, broadcasts.size());

        // the history shows them when the chat opens again
        WChatActivity again = start(WChatActivity.class, lastStarted);
        assertEquals(2, rows(again, R.id.msg_list));
        assertNotNull(find(again.findViewById(R.id.msg_list), TextView.class, "明天上午量房可以吗"));
    }

    /** Sends texts to the user from the sender's chat screen (as the conversation list opens it). */
    private static void sendTo(String user, String... texts) throws Exception {
        // The chat opens as whichever account is signed in; string_extra names the peer.
        WChatActivity chat = start(WChatActivity.class, new Intent().putExtra("string_extra", user));
        for (String text : texts) {
            send(chat, text);
        }
        settle(200);
    }

    /** Signs the user in again and starts the app from the launcher; returns the home it opens. */
    private JiaHomeActivity startAs(String user) throws Exception {
        logIn(user, "pw123456");
        MainActivity splash = start(MainActivity.class, launcher());
        assertEquals(JiaHomeActivity.class.getName(), started(splash));
        return start(JiaHomeActivity.class, lastStarted);
    }

    private static String texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    @Test
    public void theReceiverSeesTwoUnreadReadsThemAndReplies() throws Exception {
        String receiver = imUser();
        // The sender is created last, so the sender is the one signed in when sendTo runs.
        String sender = imUser();
        sendTo(receiver, "你好", "在吗");
        // Rights are written before startAs so the new sign-in loads them; isMarketingGuest is
        // what lets the chat open.
        JsonObject rights = server.store().user(receiver).getAsJsonObject("vip");
        rights.addProperty("isVip", true);
        rights.addProperty("isMarketingGuest", true);
        startAs(receiver);
        waitUntil("the rights", () -> AccountManager.getInstance().getUser().getVip().isMarketingGuest());

        MessageHomeActivity messages = start(MessageHomeActivity.class, new Intent());
        View row = shown(messages, R.id.layout_item);
        // The two texts give an unread count of 2, and the preview shows the latest one.
        assertEquals("2", ((TextView) row.findViewById(R.id.txt_unread_num)).getText().toString());
        assertTrue(texts(messages), texts(messages).contains("系统消息"));
        assertEquals("在吗", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());

        row.performClick();
        assertEquals(WChatActivity.class.getName(), started(messages));
        assertEquals(sender, lastStarted.getStringExtra("string_extra"));
        WChatActivity chat = start(WChatActivity.class, lastStarted);
        assertEquals(2, rows(chat, R.id.msg_list));
        // Opening the chat clears the row's unread badge.
        waitUntil("the unread count to go", () -> !row.findViewById(R.id.txt_unread_num).isShown());

        send(chat, "收到");
        // The reply replaces the preview in the conversation list.
        waitUntil("the reply in the list", () -> "收到".equals(((TextView) row.findViewById(R.id.txt_content)).getText().toString()));
        assertEquals(3, rows(chat, R.id.msg_list));
    }

    @Test
    public void chatsAreForMarketingMembersOnly() throws Exception {
        String receiver = imUser();
        imUser();
        sendTo(receiver, "你好");
        startAs(receiver);
        MessageHomeActivity messages = start(MessageHomeActivity.class, new Intent());
        shown(messages, R.id.layout_item).performClick();
        // Without the marketing right, tapping the row shows the membership prompt and starts no
        // screen.
        dialogShowing("请开通美家会员获取更多功能权限");
        assertNull(nextStarted(messages));
    }

    @Test
    public void tappingAMessageNotificationOpensTheMessages() throws Exception {
        String receiver = imUser();
        String sender = imUser();
        sendTo(receiver, "你好");
        startAs(receiver);
        // the message that came while the receiver was away is on the status bar
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] shown = new Notification[1];
        // The status bar is scanned for the notification whose text is the message sent while the
        // receiver was away.
        waitUntil("the notification", () -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if ("你好".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    shown[0] = n;
                }
            }
            return shown[0] != null;
        });
        // Screens launched so far are drained so that the next launched screen is the one the tap
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        shown[0].contentIntent.send();
        settle(300);
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertNull("the tap is handled once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        MainActivity splash = start(MainActivity.class, tapped);
        assertEquals(JiaHomeActivity.class.getName(), started(splash));
        // The splash passes the sender on to home in string_extra; home then launches several
        // screens, and the loop pops them until the message list appears.
        assertEquals(sender, lastStarted.getStringExtra("string_extra"));
        JiaHomeActivity home = start(JiaHomeActivity.class, lastStarted);
        String next;
        do {
            next = started(home);
        } while (!next.equals(MessageHomeActivity.class.getName()));
    }

    @Test
    public void systemMessagesArePagedWithRefreshAndLoadMore() throws Exception {
        home();
        // Visit i gets time 10:(10 + i), so visit 25 has the latest time.
        for (int i = 1; i <= 25; i++) {
            JsonObject visit = new JsonObject();
            visit.addProperty("id", "v" + i);
            visit.addProperty("type", "visit");
            visit.addProperty("text", "访客看了您的名片" + i);
            visit.addProperty("name", "访客" + i);
            visit.addProperty("time", "2024-05-01 10:" + (10 + i));
            server.store().messages(phone).add(visit);
        }
        MessageHomeActivity messages = start(MessageHomeActivity.class, new Intent());
        shown(messages, R.id.layout_item_title).performClick();
        assertEquals(SystemMessageListActivity.class.getName(), started(messages));
        SystemMessageListActivity list = start(SystemMessageListActivity.class, lastStarted);
        XRecyclerView view = (XRecyclerView) list.findViewById(R.id.recycler_view);
        // The count minus 2 gives the messages, since two rows besides them are included; the
        // first page holds 20 of the 25, visit 25 among them.
        waitUntil("the first page", () -> view.getAdapter().getItemCount() - 2 == 20);
        shown(list, R.id.txt_wx_name);
        assertTrue(texts(list).contains("访客看了您的名片25"));

        // scrolling to its end loads the next page
        view.smoothScrollToPosition(21);
        waitUntil("the second page", () -> view.getAdapter().getItemCount() - 2 == 25);
        // pulling at the top loads the first page again
        view.scrollToPosition(0);
        settle(300);
        long t = SystemClock.uptimeMillis();
        // A drag from y = 50 down to y = 600 in 20-pixel steps over 700 ms pulls the list down at
        // its top, which reloads only the first 20.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        waitUntil("the first page again", () -> view.getAdapter().getItemCount() - 2 == 20);
    }

    @Test
    public void chatWithACustomerWithoutImCloses() throws Exception {
        imUser();
        // A number with no IM account gets a toast, and the chat closes at once.
        WChatActivity chat = start(WChatActivity.class, new Intent().putExtra("string_extra", "13800000000"));
        assertEquals("该客户未开通微聊功能。", lastToast());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void receivedPictureAndVideoOpenTheirViewers() throws Exception {
        String sender = imUser();
        String other = imUser();
        // The receiver is created last and is signed in while the chat with the sender is open.
        String receiver = imUser();
        WChatActivity chat = start(WChatActivity.class, new Intent().putExtra("string_extra", sender));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The video file is 2048 zero bytes; the messages only need real files at these paths.
            out.write(new byte[2048]);
        }
        // a third user's text stays out of this chat; the sender's phone sends them while it is open
        JMessageClient.login(other, IM_PASSWORD, null);
        JMessageClient.sendMessage(JMessageClient.createSingleTextMessage(receiver, "在吗"));
        JMessageClient.login(sender, IM_PASSWORD, null);
        JMessageClient.sendMessage(JMessageClient.createSingleImageMessage(receiver, picture));
        JMessageClient.sendMessage(JMessageClient.createSingleVideoMessage(receiver, "key", bitmap, "png", video, "room.mp4", 3));
        JMessageClient.login(receiver, IM_PASSWORD, null);
        waitUntil("both in the list", () -> rows(chat, R.id.msg_list) == 2);

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.msg_list);
        // Row 1, the picture, has to be laid out before its views can be tapped.
        waitUntil("the rows laid out", () -> list.findViewHolderForAdapterPosition(1) != null);
        // the newest (the video) is at position 0; in a row the avatar comes before the content
        views(list.findViewHolderForAdapterPosition(1).itemView, ImageView.class).get(1).performClick();
        assertEquals(BrowserImageActivity.class.getName(), started(chat));
        // The viewer gets the picture's own path as the first entry of pathList.
        assertEquals(picture.getAbsolutePath(), lastStarted.getStringArrayListExtra("pathList").get(0));
        ((View) find(list.findViewHolderForAdapterPosition(0).itemView, TextView.class, "▶").getParent()).performClick();
        assertEquals(VideoActivity.class.getName(), started(chat));
        assertEquals(sender, lastStarted.getStringExtra("userId"));
    }

    @Test
    public void profileCompletionUploadsTheAvatarAndSavesTheFields() throws Exception {
        imUser();
        // The city list must already be cached in preferences before the city picker can offer
        // districts.
        waitUntil("the city list", () -> SPUtil.getInstance(RuntimeEnvironment.getApplication()).getSP("CityList").contains("天河区"));
        // boolean_extra set to true opens the screen in completion mode, which shows its own
        // title.
        JiaMineMsgActivity screen = start(JiaMineMsgActivity.class, new Intent().putExtra("boolean_extra", true));
        assertEquals("完善信息", ((TextView) screen.findViewById(R.id.mjsdk_head_title)).getText().toString());
        // Confirming with no name stops at the name check.
        click(screen, R.id.tv_confirm);
        waitUntil("the message", () -> "请填写用户姓名".equals(lastToast()));

        type(screen, R.id.edt_name, "李工");
        click(screen, R.id.edt_hangye);
        // Selecting without moving the wheel takes the picker's preset item; the assertions at the
        // end expect the industry and career that this yields.
        clickVisible(dialogShowing("请选择行业"), R.id.tv_select);
        click(screen, R.id.edt_job);
        clickVisible(dialogShowing("请选择职业"), R.id.tv_select);
        type(screen, R.id.edt_company, "美家装饰");
        // Screens started earlier are drained so that the next result-expecting launch is the city
        // picker.
        while (nextStarted(screen) != null) {
            // screens started before
        }
        click(screen, R.id.txt_city);
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        JiaSelectCityActivity picker = start(JiaSelectCityActivity.class, toPicker);
        // Each tap moves the picker down one level, so the list is read again for every place.
        for (String place : new String[]{"广东省", "广州市", "天河区"}) {
            ListView list = (ListView) picker.findViewById(R.id.list_view);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (place.equals(((JiaCityBean) list.getAdapter().getItem(i)).name)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    break;
                }
            }
        }
        // The picker's result intent is handed back to the screen as its activity result.
        shadowOf(screen).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("广东省 广州市 天河区", ((TextView) screen.findViewById(R.id.txt_city)).getText().toString());

        // the avatar: a picture from the album, cropped, then uploaded
        click(screen, R.id.iv_profile);
        dialogShowing("从相册选择").findViewById(R.id.mjsdk_select_new_photo_from_album).performClick();
        Intent toAlbum = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album result makes the screen launch a crop, whose EXTRA_OUTPUT names where the
        // cropped image is expected.
        shadowOf(screen).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent toCrop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri cropped = toCrop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the cropped picture to that path itself, so the upload has a file to
        // send.
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(toCrop, Activity.RESULT_OK, new Intent());
        waitUntil("the upload", () -> "头像上传成功".equals(lastToast()));
        // The uploaded URL must match in both the store and the signed-in account.
        String avatar = server.store().user(phone).get("avatarUrl").getAsString();
        assertEquals(avatar, AccountManager.getInstance().getUser().getAvatarUrl());

        click(screen, R.id.tv_confirm);
        waitUntil("the screen to close", screen::isFinishing);
        JsonObject user = server.store().user(phone);
        assertEquals("李工", user.get("name").getAsString());
        assertEquals("装修公司", user.get("industry").getAsString());
        assertEquals("设计师", user.get("career").getAsString());
        assertEquals("美家装饰", user.get("corporation").getAsString());
        // Only the district name is checked among the stored location fields.
        assertEquals("天河区", user.get("server_countyName").getAsString());
    }

    private static <T extends View> List<T> views(View root, Class<T> cls) {
        // Collects, in depth-first preorder and including the root, every view of the class.
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }
}
