/*
 * Runs a one-to-one chat screen on top of the JMessage client and the imui MessageList and
 * ChatInputView widgets. On setup it reads the peer's IM user name and display name from the
 * launching intent. It then builds a MsgListAdapter with a Glide-based image loader, loads the
 * stored conversation into it, and registers for live message events, headset plug broadcasts and
 * the proximity sensor. Each history entry, incoming event and outgoing text, file, voice or photo
 * becomes a MyMessage bubble added at the adapter's start, the newest end. Image paths and bubble
 * ids are gathered in two parallel lists that are handed to the image browser on tap. Proximity
 * and headset state switch voice playback between output modes and drive a screen-off wake lock
 * while audio plays.
 */
package com.jalreza.homedraw.activity.wechat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.OnCameraCallbackListener;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.chatinput.model.VideoItem;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MessageList;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.messages.ViewHolderController;
import cn.jiguang.imui.messages.ptr.PtrHandler;
import cn.jiguang.imui.messages.ptr.PullToRefreshLayout;
import cn.valririo.bean.DefaultUser;
import cn.valririo.bean.MyMessage;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.LogUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VideoContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own touch listener for the chat input bar and its own proximity
 * SensorEventListener. Both registrations point at this instance, so onDestroy must unregister the
 * sensor listener and the client event receiver together with the headset receiver.
 */
public class WChatActivity extends BaseTitleActivity implements View.OnTouchListener, SensorEventListener {
    /**
     * Used both as the log tag and as the tag of the proximity wake lock created in
     * registerProximitySensorListener and setScreenOff.
     */
    private static final String TAG = "MessageListActivity";

    private final int RC_RECORD_VOICE = 0x01;
    private final int RC_CAMERA = 0x02;
    private final int RC_PHOTO = 0x03;

    private MsgListAdapter<MyMessage> mAdapter;
    private List<MyMessage> mData;
    private InputMethodManager mImm;
    private Window mWindow;

    private HeadsetDetectReceiver mReceiver;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Paths of image bubbles in the order they were added. Index i here matches index i in
     * mMsgIdList, because initData, onEvent, onSendFiles and onTakePictureCompleted each append to
     * both lists for the same image.
     */
    private ArrayList<String> mPathList = new ArrayList<>();
    /**
     * Bubble ids from MyMessage.getMsgId, not JMessage ids, kept parallel to mPathList. The click
     * handler sends both lists, plus the clicked bubble's id, to BrowserImageActivity.
     */
    private ArrayList<String> mMsgIdList = new ArrayList<>();
    /**
     * IM user name of the chat peer, read from the string_extra intent extra. It selects the
     * conversation, filters incoming events and addresses every outgoing message.
     */
    private String userId;
    /**
     * Logged-in account. Its phone number is compared with each message's sender user name to tell
     * this user's own messages from the peer's, and it is passed to the adapter as the sender id.
     */
    private UserInfoBean userModel;
    private String nickName;
    ActivityViewHodler viewHodler = new ActivityViewHodler();

    /**
     * Extends the base title holder with the pull-to-refresh container, the message list and the
     * chat input bar that the rest of the activity reads through viewHodler.
     */
    class ActivityViewHodler extends TitleViewHolder {
        PullToRefreshLayout pull_to_refresh_layout;
        MessageList msg_list;
        ChatInputView chat_input;
    }

    /**
     * Passes the headset plug state to the adapter so voice playback follows a wired headset.
     * ACTION_HEADSET_PLUG is a sticky broadcast, so onReceive also runs soon after registration
     * with the current plug state.
     */
    private class HeadsetDetectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The state extra is 0 when unplugged and 1 when plugged. Intents without the
                // extra leave the playback mode unchanged.
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    mAdapter.setAudioPlayByEarPhone(state);
                }
            }
        }

    }

    @Override
    protected TitleViewHolder initViewHolder() {
        // Returns the single holder instance, so the base class and this activity work on the same
        // view references.
        return viewHodler;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // A fixed title is set first and replaced by the peer's nickname only when the intent
        // carries a non-empty one.
        viewHodler.mjsdk_head_title.setText("会话页");
        userId = getIntent().getStringExtra("string_extra");
        nickName = getIntent().getStringExtra("string_extra2");
        if (!TextUtils.isEmpty(nickName)) {
            viewHodler.mjsdk_head_title.setText(nickName);
        }
        // Must run before initMsgAdapter and initData, which read the account's phone and avatar.
        userModel = AccountManager.getInstance().getUser();
        // Input manager and window are cached for onTouch, which hides the keyboard and resets the
        // soft-input mode on each touch-down.
        mImm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mWindow = this.getWindow();
        registerProximitySensorListener();
        // mData has to exist before initMsgAdapter, which passes it to addToEndChronologically.
        mData = new ArrayList<>();

        initMsgAdapter();

        // Registered after initMsgAdapter because the sticky headset broadcast can arrive right
        // away, and the receiver calls mAdapter.
        mReceiver = new HeadsetDetectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mReceiver, intentFilter);

        // History is loaded last, once the adapter is attached to the list.
        initData();

    }


    public void initData() {
        // Looks up the stored single conversation with the peer and creates one when none exists.
        // If creation also returns null, the screen shows a notice that the customer has no chat
        // enabled, closes, and loads nothing.
        Conversation conversation = JMessageClient.getSingleConversation(userId);
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(userId);
            if (conversation == null) {
                ToastUtil.showMessage("该客户未开通微聊功能。");
                finish();
                return;
            }
        }
        // Clears the unread count on open and broadcasts action_update_unread_msg_num so listeners
        // can refresh their counters. No broadcast is sent when nothing was unread.
        if (conversation.getUnReadMsgCnt() > 0) {
            //设置单个会话的未读消息为 0
            conversation.setUnReadMessageCnt(0);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_unread_msg_num"));
        }
        // Each stored message becomes one bubble, added to the adapter's start with scrolling.
        // Content types other than text, image, voice and video have no case and are skipped.
        List<Message> msgList = conversation.getAllMessage();
        for (Message msg : msgList) {
            // Only the hour and minute are shown; for example, a message created at 14:05 local
            // time gets the time string 14:05, whatever its day.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String timeString = format.format(new Date(msg.getCreateTime()));
            switch (msg.getContentType()) {
                case text:
                    // A sender whose user name equals the account phone is this user, giving a
                    // SEND type bubble with the account's avatar URL. Any other sender gives a
                    // RECEIVE type bubble with the sender's own avatar.
                    if (TextUtils.equals(msg.getFromUser().getUserName(), userModel.getPhone())) {
                        MyMessage textMessage = new MyMessage(((TextContent) msg.getContent()).getText(), IMessage.MessageType.SEND_TEXT.ordinal());
                        textMessage.setjMessageId(msg.getId());
                        textMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), userModel.getAvatarUrl()));
                        textMessage.setTimeString(timeString);
                        textMessage.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        // Text bubbles are added directly, while the other types go through
                        // runOnUiThread. On the UI thread, runOnUiThread runs the action at once,
                        // so history order is kept in that case.
                        mAdapter.addToStart(textMessage, true);
                    } else {
                        MyMessage textMessage = new MyMessage(((TextContent) msg.getContent()).getText(), IMessage.MessageType.RECEIVE_TEXT.ordinal());
                        textMessage.setjMessageId(msg.getId());
                        textMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), msg.getFromUser().getAvatar()));
                        textMessage.setTimeString(timeString);
                        textMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                        mAdapter.addToStart(textMessage, true);
                    }
                    break;
                case image:
                    // The path is appended before the branch and the bubble id inside each branch,
                    // so both lists grow by one per image. The local thumbnail path is used here
                    // and again as the bubble's image.
                    mPathList.add(((ImageContent) msg.getContent()).getLocalThumbnailPath());
                    if (TextUtils.equals(msg.getFromUser().getUserName(), userModel.getPhone())) {
                        final MyMessage imageMessage = new MyMessage(null, IMessage.MessageType.SEND_IMAGE.ordinal());
                        mMsgIdList.add(imageMessage.getMsgId());
                        imageMessage.setjMessageId(msg.getId());
                        imageMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), userModel.getAvatarUrl()));
                        imageMessage.setTimeString(timeString);
                        imageMessage.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        imageMessage.setMediaFilePath(((ImageContent) msg.getContent()).getLocalThumbnailPath());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.addToStart(imageMessage, true);
                            }
                        });
                    } else {
                        final MyMessage imageMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                        mMsgIdList.add(imageMessage.getMsgId());
                        imageMessage.setjMessageId(msg.getId());
                        imageMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), msg.getFromUser().getAvatar()));
                        imageMessage.setTimeString(timeString);
                        imageMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                        imageMessage.setMediaFilePath(((ImageContent) msg.getContent()).getLocalThumbnailPath());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.addToStart(imageMessage, true);
                            }
                        });
                    }
                    break;
                // Voice bubbles take the local audio path and the stored duration from the
                // VoiceContent, for the adapter's player and the length label.
                case voice:
                    if (TextUtils.equals(msg.getFromUser().getUserName(), userModel.getPhone())) {
                        final MyMessage voiceMessage = new MyMessage(null, IMessage.MessageType.SEND_VOICE.ordinal());
                        voiceMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), userModel.getAvatarUrl()));
                        voiceMessage.setjMessageId(msg.getId());
                        voiceMessage.setTimeString(timeString);
                        voiceMessage.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        VoiceContent voiceContent = (VoiceContent) msg.getContent();
                        voiceMessage.setMediaFilePath(voiceContent.getLocalPath());
                        voiceMessage.setDuration(voiceContent.getDuration());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.addToStart(voiceMessage, true);
                            }
                        });

                    } else {
                        final MyMessage voiceMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_VOICE.ordinal());
                        voiceMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), msg.getFromUser().getAvatar()));
                        voiceMessage.setjMessageId(msg.getId());
                        voiceMessage.setTimeString(timeString);
                        voiceMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                        VoiceContent voiceContent = (VoiceContent) msg.getContent();
                        voiceMessage.setMediaFilePath(voiceContent.getLocalPath());
                        voiceMessage.setDuration(voiceContent.getDuration());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.addToStart(voiceMessage, true);
                            }
                        });
                    }
                    break;
                // Video history shows the local thumbnail as the bubble's media path. The click
                // handler opens VideoActivity only when this path is non-empty.
                case video:
                    if (TextUtils.equals(msg.getFromUser().getUserName(), userModel.getPhone())) {
                        final MyMessage videoMessage = new MyMessage(null, IMessage.MessageType.SEND_VIDEO.ordinal());
                        videoMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), userModel.getAvatarUrl()));
                        videoMessage.setjMessageId(msg.getId());
                        videoMessage.setTimeString(timeString);
                        videoMessage.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                        VideoContent videoContent = (VideoContent) msg.getContent();
                        videoMessage.setMediaFilePath(videoContent.getThumbLocalPath());
                        videoMessage.setDuration(videoContent.getDuration());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.addToStart(videoMessage, true);
                            }
                        });

                    } else {
                        final MyMessage videoMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_VIDEO.ordinal());
                        videoMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), msg.getFromUser().getAvatar()));
                        videoMessage.setjMessageId(msg.getId());
                        videoMessage.setTimeString(timeString);
                        videoMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                        VideoContent videoContent = (VideoContent) msg.getContent();
                        videoMessage.setMediaFilePath(videoContent.getThumbLocalPath());
                        videoMessage.setDuration(videoContent.getDuration());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.addToStart(videoMessage, true);
                            }
                        });
                    }
                    break;

            }
        }
    }


    /**
     * 接收消息事件
     */
    public void onEvent(MessageEvent event) {
        // Handles each new message event from the client. Only messages sent by the current peer
        // are shown; events from anyone else return at once.
        final Message msg = event.getMessage();
        if (!TextUtils.equals(msg.getFromUser().getUserName(), userId)) {
            return;
        }
        // Marks the shown message as read, passing no completion callback.
        msg.setHaveRead(null);

        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String timeString = format.format(new Date(msg.getCreateTime()));
        final MyMessage textMessage;
        // Every case builds a RECEIVE bubble with the sender's avatar and posts the adapter change
        // through runOnUiThread, since adapter changes belong on the UI thread.
        switch (msg.getContentType()) {
            case text:
                textMessage = new MyMessage(((TextContent) msg.getContent()).getText(), IMessage.MessageType.RECEIVE_TEXT.ordinal());
                textMessage.setjMessageId(msg.getId());
                textMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), msg.getFromUser().getAvatar()));
                textMessage.setTimeString(timeString);
                textMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addToStart(textMessage, true);
                    }
                });
                LogUtil.trace("WChatActivity, " + ((TextContent) msg.getContent()).getText());
                break;
            case image:
                final MyMessage imageMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                // Appended in the same step as the bubble id below, keeping the parallel lists
                // aligned for the image browser.
                mPathList.add(((ImageContent) msg.getContent()).getLocalThumbnailPath());
                mMsgIdList.add(imageMessage.getMsgId());
                imageMessage.setjMessageId(msg.getId());
                imageMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), msg.getFromUser().getAvatar()));
                imageMessage.setTimeString(timeString);
                imageMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                imageMessage.setMediaFilePath(((ImageContent) msg.getContent()).getLocalThumbnailPath());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addToStart(imageMessage, true);
                    }
                });
                break;
            case voice:
                final MyMessage voiceMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_VOICE.ordinal());
                voiceMessage.setjMessageId(msg.getId());
                voiceMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), msg.getFromUser().getAvatar()));
                voiceMessage.setTimeString(timeString);
                voiceMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                // Voice content supplies the local path and duration, the same fields history
                // voice bubbles use.
                VoiceContent voiceContent = (VoiceContent) msg.getContent();
                voiceMessage.setMediaFilePath(voiceContent.getLocalPath());
                voiceMessage.setDuration(voiceContent.getDuration());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addToStart(voiceMessage, true);
                    }
                });
                break;
            case video:
                final MyMessage videoMessage = new MyMessage(null, IMessage.MessageType.RECEIVE_VIDEO.ordinal());
                videoMessage.setjMessageId(msg.getId());
                videoMessage.setUserInfo(new DefaultUser(msg.getFromUser().getUserName(), msg.getFromUser().getNickname(), msg.getFromUser().getAvatar()));
                videoMessage.setTimeString(timeString);
                final VideoContent videoContent = (VideoContent) msg.getContent();
                // An empty local video path means the file is not on the device yet. The client
                // downloads it, and the bubble shows the thumbnail meanwhile.
                if (TextUtils.isEmpty(videoContent.getVideoLocalPath())) {
                    videoContent.autoDownloadWhenMsgReceived(msg, new DownloadCompletionCallback() {
                        @Override
                        public void onComplete(int responseCode, String desc, File file) {
                            // A non-zero response code or a missing file leaves the bubble in its
                            // going state with the thumbnail path.
                            if (responseCode != 0 || file == null) {
                                return;
                            }
                            // The callback changes the same MyMessage object the adapter already
                            // holds, swapping in the downloaded file path and the succeeded
                            // status.
                            videoMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                            videoMessage.setMediaFilePath(file.getAbsolutePath());
                            videoMessage.setDuration(videoContent.getDuration());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Because the bubble object itself was changed, a full
                                    // data-set refresh is enough to redraw its status and path.
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                    // Set after the download callback is registered but before the bubble is
                    // added. It shows RECEIVE_GOING with the thumbnail until onComplete replaces
                    // both.
                    videoMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_GOING);
                    videoMessage.setMediaFilePath(videoContent.getThumbLocalPath());
                    videoMessage.setDuration(videoContent.getDuration());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.addToStart(videoMessage, true);
                        }
                    });
                } else {
                    // With the video already on the device, the bubble points straight at the
                    // video file and is marked received.
                    videoMessage.setMessageStatus(IMessage.MessageStatus.RECEIVE_SUCCEED);
                    videoMessage.setMediaFilePath(videoContent.getVideoLocalPath());
                    videoMessage.setDuration(videoContent.getDuration());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.addToStart(videoMessage, true);
                        }
                    });
                }
                break;

        }
    }

    /**
     * 离线消息事件
     */
    public void onEvent(OfflineMessageEvent event) {
        // Only logs how many messages arrived for which conversation target while offline. These
        // messages are not added to the list here.
        Conversation conversation = event.getConversation();
        List<Message> newMessageList = event.getOfflineMessageList(); //获取此次离线期间会话收到的新消息列表
        LogUtil.trace(String.format(Locale.SIMPLIFIED_CHINESE, "收到%d条来自%s的离线消息。\n", newMessageList.size(), conversation.getTargetId()));
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // Routes the client's events to the two onEvent overloads. onDestroy removes the
        // registration.
        JMessageClient.registerEventReceiver(this);// 注册接收消息事件
        // The activity's onTouch closes the menu panel and the keyboard when the input bar is
        // touched.
        viewHodler.chat_input.setOnTouchListener(this);
        viewHodler.chat_input.setMenuClickListener(new OnMenuClickListener() {
            @Override
            public boolean onSendTextMessage(CharSequence input) {
                // Empty input is refused with false, and nothing is built or sent.
                if (input.length() == 0) {
                    return false;
                }

                final MyMessage textMessage = new MyMessage(input.toString(), IMessage.MessageType.SEND_TEXT.ordinal());
                // The bubble's user info carries the account's avatar URL, so the adapter draws
                // the own-side avatar.
                textMessage.setUserInfo(new DefaultUser(userId, nickName, userModel.getAvatarUrl()));

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                // Outgoing bubbles are stamped with the current time in the same HH:mm form as
                // history.
                textMessage.setTimeString(sdf.format(new Date()));
                // The bubble is marked sent before the send call. The completion callback below
                // only logs the result code, text and payload.
                textMessage.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);

                // The JMessage message is created first so its id can be stored on the bubble.
                // VideoActivity and BrowserImageActivity later receive that id.
                Message msg = JMessageClient.createSingleTextMessage(userId, input.toString());
                textMessage.setjMessageId(msg.getId());
                JMessageClient.sendMessage(msg);
                // Broadcasts the same counter update as initData after each send so listeners can
                // refresh.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_unread_msg_num"));

                mAdapter.addToStart(textMessage, true);
                msg.setOnSendCompleteCallback(new RequestCallback() {
                    @Override
                    public void gotResult(int i, String s, Object o) {
                        LogUtil.trace("i = " + i + ",  s=" + s + " o = " + o);
                    }
                });

                return true;

            }

            @Override
            public void onSendFiles(final List<FileItem> list) {
                // A null or empty selection returns without side effects.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // msg is declared outside the loop and shared across items. The id link and the
                // send below run only when it is non-null, while the bubble is added either way.
                Message msg = null;
                for (FileItem item : list) {
                    final MyMessage fileMessage;
                    // Images are added to both parallel lists before the JMessage image message is
                    // built. A missing file only prints the exception.
                    if (item.getType() == FileItem.Type.Image) {
                        fileMessage = new MyMessage(null, IMessage.MessageType.SEND_IMAGE.ordinal());
                        mPathList.add(item.getFilePath());
                        mMsgIdList.add(fileMessage.getMsgId());
                        try {
                            msg = JMessageClient.createSingleImageMessage(userId, new File(item.getFilePath()));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (item.getType() == FileItem.Type.Video) {
                        fileMessage = new MyMessage(null, IMessage.MessageType.SEND_VIDEO.ordinal());
                        // The duration shown on the bubble comes from the picker's VideoItem.
                        fileMessage.setDuration(((VideoItem) item).getDuration());

                        try {
                            File file1 = new File(item.getFilePath());
                            // A thumbnail bitmap taken from the video file is sent as png along
                            // with the file, its name and its duration cast to int.
                            Bitmap bitmap = Utils.getVideoThumb(item.getFilePath());
                            msg = JMessageClient.createSingleVideoMessage(userId, "YOUR_JPUSH_APP_KEY", bitmap, "png", file1, item.getFileName(), (int) ((VideoItem) item).getDuration());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only image and video items are accepted. Any other type aborts the whole
                        // loop, including items not yet processed.
                        throw new RuntimeException("Invalid FileItem type. Must be Type.Image or Type.Video");
                    }
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    fileMessage.setTimeString(formatter.format(new Date()));
                    // The bubble shows the picked file's own path, not a copy made by the client.
                    fileMessage.setMediaFilePath(item.getFilePath());
                    fileMessage.setUserInfo(new DefaultUser(userId, nickName, userModel.getAvatarUrl()));
                    fileMessage.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                    if (msg != null) {
                        fileMessage.setjMessageId(msg.getId());
                        JMessageClient.sendMessage(msg);
                    }
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_unread_msg_num"));

                    // Each file bubble is posted separately, so a multi-item selection adds one
                    // bubble per item in list order.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.addToStart(fileMessage, true);
                        }
                    });
                }

            }

            /**
             * 切换到语音输入
             * @return 是否要把录音功能开启
             */
            @Override
            public boolean switchToMicrophoneMode() {
                // Returning true lets the input view open the recording panel, as the existing
                // comment says, after the list scrolls to the newest end.
                scrollToBottom();
                String[] perms = {Manifest.permission.RECORD_AUDIO, // 录音权限
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};    // 读写权限
                return true;
            }

            @Override
            public boolean switchToGalleryMode() {   // 切换到照片View
                scrollToBottom();
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                // Refreshes the photo picker's contents before the gallery panel is shown.
                viewHodler.chat_input.getSelectPhotoView().updateData();
                return true;
            }

            @Override
            public boolean switchToCameraMode() {
                scrollToBottom();
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                // Camera captures go to a photo folder in the app's private files directory, named
                // by the current time in the yyyy-MM-dd-hhmmss pattern.
                String path = getFilesDir().getAbsolutePath() + "/photo";
                viewHodler.chat_input.setCameraCaptureFile(path, new SimpleDateFormat("yyyy-MM-dd-hhmmss", Locale.getDefault())
                        .format(new Date()));
                return true;
            }

            @Override
            public boolean switchToEmojiMode() {
                // The emoji panel only needs the list scrolled to the newest end. No other setup
                // is done.
                scrollToBottom();
                return true;
            }
        });

        viewHodler.chat_input.setRecordVoiceListener(new RecordVoiceListener() {
            @Override
            public void onStartRecord() {
                // Recordings are stored in a voice folder at the root of external storage, created
                // on first use. Each file is named by a timestamp from a China-locale calendar.
                String voicePath = Environment.getExternalStorageDirectory().getPath() + "/voice";
                File file = new File(voicePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                viewHodler.chat_input.getRecordVoiceButton().setVoiceFilePath(file.getPath(), "" + DateFormat.format("yyyy-MM-dd-hhmmss", Calendar.getInstance(Locale.CHINA)));
            }

            @Override
            public void onFinishRecord(File voiceFile, final int duration) {
                // Built from the finished file and the duration the record button reports, with
                // the account's avatar for the own side.
                final MyMessage voiceMessage = new MyMessage(null, IMessage.MessageType.SEND_VOICE.ordinal());
                voiceMessage.setUserInfo(new DefaultUser(userId, nickName, userModel.getAvatarUrl()));
                voiceMessage.setMediaFilePath(voiceFile.getPath());
                voiceMessage.setDuration(duration);
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                voiceMessage.setTimeString(formatter.format(new Date()));
                voiceMessage.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                // If the file cannot be opened, the exception is printed. The bubble is still
                // added, but it has no JMessage id and nothing is sent.
                try {
                    Message msg = JMessageClient.createSingleVoiceMessage(userId, voiceFile, duration);
                    voiceMessage.setjMessageId(msg.getId());
                    JMessageClient.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_unread_msg_num"));

                // Added directly without runOnUiThread, unlike the photo callback below.
                mAdapter.addToStart(voiceMessage, true);
            }

            @Override
            public void onCancelRecord() {

            }

            @Override
            public void onPreviewCancel() {

            }

            @Override
            public void onPreviewSend() {

            }
        });

        viewHodler.chat_input.setOnCameraCallbackListener(new OnCameraCallbackListener() {
            @Override
            public void onTakePictureCompleted(String photoPath) {
                // Mirrors the file-send path for one camera photo: the path and bubble id go to
                // the parallel lists, and the image message is created and sent.
                final MyMessage imageMessage = new MyMessage(null, IMessage.MessageType.SEND_IMAGE.ordinal());
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                imageMessage.setTimeString(formatter.format(new Date()));
                imageMessage.setMediaFilePath(photoPath);
                mPathList.add(photoPath);
                mMsgIdList.add(imageMessage.getMsgId());
                imageMessage.setUserInfo(new DefaultUser(userId, nickName, userModel.getAvatarUrl()));
                imageMessage.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                try {
                    Message msg = JMessageClient.createSingleImageMessage(userId, new File(photoPath));
                    imageMessage.setjMessageId(msg.getId());
                    JMessageClient.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    // On a missing file, the photo bubble still appears, but no message is sent
                    // and no JMessage id is stored.
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_unread_msg_num"));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addToStart(imageMessage, true);
                    }
                });
            }

            @Override
            public void onStartVideoRecord() {

            }

            @Override
            public void onFinishVideoRecord(String videoPath) {

            }

            @Override
            public void onCancelVideoRecord() {

            }
        });

        // Returning false keeps the input box's own touch handling, such as focus and cursor,
        // after asking the list to scroll.
        viewHodler.chat_input.getInputView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollToBottom();
                return false;
            }
        });
        // Clicks on the album button are taken by an empty listener, so they do nothing here.
        viewHodler.chat_input.getSelectAlbumBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Creates the proximity screen-off wake lock up front and listens to the default proximity
     * sensor at the normal rate. Any exception is printed, leaving the fields as far as they were
     * set.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void registerProximitySensorListener() {
        try {
            mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mSensorManager.registerListener(this, mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Reads the audio routing on every sensor event, so a headset connected mid-playback is
        // taken into account at the next reading.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        try {
            // With a Bluetooth A2DP or wired headset active, proximity readings have no effect.
            if (audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn()) {
                return;
            }
            // When no voice is playing, a held screen-off lock is released and dropped so the
            // screen stays on. setScreenOff rebuilds it when needed.
            if (!mAdapter.getMediaPlayer().isPlaying()) {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.setReferenceCounted(false);
                    mWakeLock.release();
                    mWakeLock = null;
                }
                return;
            }

            // A reading at or above the sensor's maximum range counts as uncovered. For example,
            // with a maximum range of 5.0, a reading of 5.0 selects mode 0 and keeps the screen
            // on, while 0.0 selects mode 2, replays the current voice and turns the screen off.
            float distance = event.values[0];
            if (distance >= mSensor.getMaximumRange()) {
                // 没有遮挡
                mAdapter.setAudioPlayByEarPhone(0);
                setScreenOn();
            } else {
                // 遮挡了
                mAdapter.setAudioPlayByEarPhone(2);
                // Replays the current voice through ViewHolderController right after the mode
                // changes to 2.
                ViewHolderController.getInstance().replayVoice();
                setScreenOff();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning off reference counting before release makes one release drop the lock fully, even
     * after setScreenOff acquired it several times on repeated near readings.
     */
    private void setScreenOn() {
        if (mWakeLock != null) {
            mWakeLock.setReferenceCounted(false);
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private void setScreenOff() {
        // The lock is rebuilt after setScreenOn or the not-playing path nulled it. acquire counts
        // by default, so repeated calls stack until the uncounted release.
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
        mWakeLock.acquire();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void initMsgAdapter() {
        // Bubble bounds are in pixels: 200 dp maximum for width and height and 60 dp minimum, with
        // MIN_HEIGHT also used as the minimum width. At density 2 these are 400, 400 and 120
        // pixels.
        final float density = getResources().getDisplayMetrics().density;
        final float MAX_WIDTH = 200 * density;
        final float MAX_HEIGHT = 200 * density;
        final float MIN_HEIGHT = 60 * density;
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                // Avatars load straight into the view with a placeholder drawable shown until the
                // URL resolves.
                Glide.with(activity).load(string)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.jia_add_img))
                        .into(avatarImageView);
            }

            @Override
            public void loadImage(final ImageView imageView, String string) {
                // Loads the image as a bitmap with the application context so the bubble can be
                // sized from the real pixel dimensions before it is shown.
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(string)
                        .apply(new RequestOptions()
                                .fitCenter()
                                .placeholder(R.drawable.aurora_picture_not_found))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                int imageWidth = resource.getWidth();
                                int imageHeight = resource.getHeight();

                                // Resize image
                                float width, height;

                                Log.d(TAG, "Image width " + imageWidth + " height: " + imageHeight);

                                // Images wider than tall are bounded by width. All others, squares
                                // included, are bounded by height.
                                if (imageWidth > imageHeight) {
                                    width = imageWidth;
                                    // Example at density 2: a 1000x500 image is wider than 400, so
                                    // scale 0.4 gives 400x200, and 200 stays above the 120
                                    // minimum.
                                    if (width > MAX_WIDTH) {
                                        float temp = MAX_WIDTH / width;
                                        width = MAX_WIDTH;
                                        height = temp * imageHeight;
                                        if (height < MIN_HEIGHT) {
                                            height = MIN_HEIGHT;
                                        }
                                    } else if (width < MIN_HEIGHT) {
                                        float temp = MIN_HEIGHT / width;
                                        width = MIN_HEIGHT;
                                        height = temp * imageHeight;
                                        if (height > MAX_HEIGHT) {
                                            height = MAX_HEIGHT;
                                        }
                                    } else {
                                        float temp = imageWidth / imageHeight;
                                        if (temp > 3) {
                                            temp = 3;
                                        }
                                        height = temp * imageHeight;
                                    }

                                } else {
                                    height = imageHeight;
                                    // Example at density 2: a 300x900 image is taller than 400, so
                                    // scale 0.444 gives about 133x400, and 133 stays above the 120
                                    // minimum width.
                                    if (height > MAX_HEIGHT) {
                                        float temp = MAX_HEIGHT / height;
                                        height = MAX_HEIGHT;
                                        width = temp * imageWidth;
                                        if (width < MIN_HEIGHT) {
                                            width = MIN_HEIGHT;
                                        }
                                    } else if (height < MIN_HEIGHT) {
                                        // Example at density 2: a 30x50 image is shorter than 120,
                                        // so scale 2.4 gives 72x120, with the width capped at 400.
                                        float temp = MIN_HEIGHT / height;
                                        height = MIN_HEIGHT;
                                        width = temp * imageWidth;
                                        if (width > MAX_WIDTH) {
                                            width = MAX_WIDTH;
                                        }
                                    } else {
                                        float temp = imageHeight / imageWidth;
                                        if (temp > 3) {
                                            temp = 3;
                                        }
                                        width = temp * imageWidth;
                                    }
                                }
                                // The view is resized to the computed box, then the bitmap is
                                // scaled by the same factors so its pixels match. For 1000x500 the
                                // matrix scales both axes by 0.4, giving a 400x200 bitmap.
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                //设置图片的相对于屏幕的宽高比
                                params.width = (int) width;
                                params.height = (int) height;
                                imageView.setLayoutParams(params);

                                //对图片进行拉伸或者压缩
                                Matrix matrix = new Matrix();
                                matrix.postScale(width / imageWidth, height / imageHeight);
                                Bitmap transformedBmp = Bitmap.createBitmap(resource, 0, 0,
                                        imageWidth, imageHeight,
                                        matrix, true);
                                imageView.setImageBitmap(transformedBmp);
                            }
                        });

            }

            @Override
            public void loadVideo(ImageView imageCover, String uri) {
                // Glide's frame option takes microseconds, so the cover is the frame at 5 seconds,
                // decoded at 200 by 400 pixels.
                Glide.with(activity).asBitmap().load(uri)
                        .apply(new RequestOptions().frame(5000000).override(200, 400))
                        .into(imageCover);
            }
        };

        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        // The account phone is the adapter's sender id, the same value initData compares with
        // senders to pick SEND bubble types.
        mAdapter = new MsgListAdapter<>(userModel.getPhone(), holdersConfig, imageLoader);
        mAdapter.setOnMsgClickListener(new MsgListAdapter.OnMsgClickListener<MyMessage>() {
            @Override
            public void onMessageClick(MyMessage message) {
                // Video bubbles open VideoActivity with the JMessage id and peer, but only when a
                // media path is set. Image bubbles open BrowserImageActivity with the clicked
                // bubble id, both parallel lists, the JMessage id and the peer.
                if (message.getType() == IMessage.MessageType.RECEIVE_VIDEO.ordinal() || message.getType() == IMessage.MessageType.SEND_VIDEO.ordinal()) {
                    if (!TextUtils.isEmpty(message.getMediaFilePath())) {
                        Intent intent = new Intent(activity, VideoActivity.class);
                        intent.putExtra("jMessageId", message.getJMessageId());
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                    }
                } else if (message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal() || message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal()) {
                    Intent intent = new Intent(activity, BrowserImageActivity.class);
                    intent.putExtra("msgId", message.getMsgId());
                    intent.putStringArrayListExtra("pathList", mPathList);
                    intent.putStringArrayListExtra("idList", mMsgIdList);
                    intent.putExtra("jMessageId", message.getJMessageId());
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            }
        });

        mAdapter.setMsgLongClickListener(new MsgListAdapter.OnMsgLongClickListener<MyMessage>() {
            @Override
            public void onMessageLongClick(View view, MyMessage message) {
            }
        });

        mAdapter.setOnAvatarClickListener(new MsgListAdapter.OnAvatarClickListener<MyMessage>() {
            @Override
            public void onAvatarClick(MyMessage message) {

            }
        });

        mAdapter.setMsgStatusViewClickListener(new MsgListAdapter.OnMsgStatusViewClickListener<MyMessage>() {
            @Override
            public void onStatusViewClick(MyMessage message) {
            }
        });

        // mData was created empty just before this call, so nothing is added here. History arrives
        // later through initData.
        mAdapter.addToEndChronologically(mData);
        // Pulling down the list calls loadNextPage.
        viewHodler.pull_to_refresh_layout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PullToRefreshLayout refreshLayout) {
                Log.i(TAG, "Loading next page");
                loadNextPage();
            }
        });
        mAdapter.setOnLoadMoreListener(new MsgListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalCount) {
            }
        });
        // The adapter is attached before scrolling because its layout manager is read on the next
        // line.
        viewHodler.msg_list.setAdapter(mAdapter);
        // Starts at position 0, the newest end, since every bubble is added at the adapter's
        // start.
        mAdapter.getLayoutManager().scrollToPosition(0);
    }

    private void scrollToBottom() {
        // Scrolls after a 200 ms delay on a Handler bound to the calling thread's looper. Position
        // 0 is the newest bubble.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewHodler.msg_list.smoothScrollToPosition(0);
            }
        }, 200);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On touch-down, an open menu panel is closed and the keyboard is hidden. The soft-input
        // mode is set to resize, and the touched view loses focus.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ChatInputView chatInputView = viewHodler.chat_input;
                if (chatInputView.getMenuState() == View.VISIBLE) {
                    chatInputView.dismissMenuLayout();
                }
                try {
                    View v2 = getCurrentFocus();
                    // Hiding needs a focused view's window token. Without a focus owner, the
                    // keyboard step is skipped.
                    if (mImm != null && v2 != null) {
                        mImm.hideSoftInputFromWindow(v2.getWindowToken(), 0);
                        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        v.clearFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
                // performClick on release keeps the view's click and accessibility behavior, since
                // this listener handles the raw events itself.
                v.performClick();
                break;
        }
        // Returning false lets the chat input handle every event normally after these side
        // effects.
        return false;
    }

    @Override
    public void onDestroy() {
        // Removes the three registrations made during setup: the headset receiver, the proximity
        // listener and the client event receiver.
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mSensorManager.unregisterListener(this);
        JMessageClient.unRegisterEventReceiver(this);
    }

    private void loadNextPage() {
    }


    @Override
    protected int getLayoutResId() {
        // Layout inflated by the base class, which has to contain the views the holder refers to.
        return R.layout.activity_wchat;
    }

}
