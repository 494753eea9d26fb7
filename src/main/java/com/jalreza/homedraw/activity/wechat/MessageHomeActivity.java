/*
 * Shows the user's chat conversation list and keeps it current. The list is loaded from
 * JMessageClient when the screen opens and reloaded when a local unread-count broadcast arrives or
 * the chat SDK delivers a message or offline-message event. A boolean extra picks the title and is
 * passed to the adapter through setIsShowSystemMessage. Tapping a conversation opens the chat
 * screen only for users whose VIP record is VIP and a marketing guest; others get a purchase
 * dialog. The broadcast receiver and the SDK event registration made during setup are both undone
 * in onDestroy.
 */
package com.jalreza.homedraw.activity.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.valririo.adapter.MessageHomeAdapter;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBuySuperVIPDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;

import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.SystemMessageListActivity;

import java.util.List;

//消息首页
public class MessageHomeActivity extends BaseTitleActivity {

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    class ActivityViewHolder extends TitleViewHolder {
        RecyclerView recycler_view;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    private MessageHomeAdapter adapter;

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // Defaults to true; false switches the title to the online-chat label.
        isShowSystemMessage = getIntent().getBooleanExtra("boolean_extra", true);
        if (!isShowSystemMessage) {
            viewHolder.mjsdk_head_title.setText("在线微聊");

        } else {
            viewHolder.mjsdk_head_title.setText("消息");
        }
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_unread_msg_num");
        // Registered through LocalBroadcastManager, so only in-process broadcasts with this action
        // reach it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, intentFilter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewHolder.recycler_view.setLayoutManager(linearLayoutManager);
        // initData creates the adapter that the receiver, the event handlers and initListener all
        // use afterwards.
        initData();
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the unread-count action, replaces the adapter's data with a fresh conversation
            // list from the SDK rather than updating single rows.
            if (TextUtils.equals(intent.getAction(), "action_update_unread_msg_num")) {
                List<Conversation> list = JMessageClient.getConversationList();
                adapter.setData(list);
            }
        }
    }

    private MyBroadcastReceiver myBroadcastReceiver;

    private boolean isShowSystemMessage;

    public void initData() {
        adapter = new MessageHomeAdapter(activity);
        adapter.setIsShowSystemMessage(isShowSystemMessage);
        viewHolder.recycler_view.setAdapter(adapter);
        List<Conversation> conversations = JMessageClient.getConversationList();
        adapter.setData(conversations);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Registers this activity so the chat SDK calls the onEventMainThread methods below;
        // paired with unRegisterEventReceiver in onDestroy.
        JMessageClient.registerEventReceiver(this);
        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<Conversation>() {
            @Override
            public void onItemClick(View view, Conversation conversation) {
                Intent intent;
                // The view id tells which part of the list was tapped: a conversation row or the
                // system-message title row.
                switch (view.getId()) {
                    case R.id.layout_item:
                        // getVip() is checked for null before isVip() is called on it.
                        if (AccountManager.getInstance().getUser().getVip() != null && AccountManager.getInstance().getUser().getVip().isVip()) {
                            if (AccountManager.getInstance().getUser().getVip().isMarketingGuest()) {
                                intent = new Intent(activity, WChatActivity.class);
                                // Only a UserInfo target supplies the user name and nickname
                                // extras; for any other target the chat screen opens without them.
                                if (conversation.getTargetInfo() != null && conversation.getTargetInfo() instanceof UserInfo) {
                                    UserInfo userInfo = (UserInfo) conversation.getTargetInfo();
                                    intent.putExtra("string_extra", userInfo.getUserName());
                                    intent.putExtra("string_extra2", userInfo.getNickname());
                                }
                                startActivity(intent);
                            } else {
                                // Hint 0 is used for a VIP who is not a marketing guest; hint 1 is
                                // used at the else branch for a user with no VIP record or a
                                // non-VIP one.
                                showBuySuperVIPDialog(0);
                            }
                        } else {
                            showBuySuperVIPDialog(1);
                        }
                        break;
                    case R.id.layout_item_title:
                        intent = new Intent(activity, SystemMessageListActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private JiaBuySuperVIPDialog jiaBuySuperVIPDialog;

    private void showBuySuperVIPDialog(int i) {
        // The dialog is built once and reused; only the hint changes between shows, and its
        // confirm callback opens the purchase screen.
        if (jiaBuySuperVIPDialog == null) {
            jiaBuySuperVIPDialog = new JiaBuySuperVIPDialog(new CallBack() {
                @Override
                public void execute() {
                    super.execute();
                    IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity, "mj_wd");
                }
            });
        }
        jiaBuySuperVIPDialog.setHint(i);
        jiaBuySuperVIPDialog.createAndShowDialog(activity);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_message_home_activity;
    }

    /**
     * Both event handlers reload the full conversation list rather than updating just the
     * conversation named in the event.
     */
    public void onEventMainThread(OfflineMessageEvent event) {
        LogUtil.trace("OfflineMessageEvent");
        List<Conversation> conversations = JMessageClient.getConversationList();
        adapter.setData(conversations);
    }

    public void onEventMainThread(MessageEvent event) {
        LogUtil.trace("onEventMainThread");
        List<Conversation> conversations = JMessageClient.getConversationList();
        adapter.setData(conversations);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initViewDisplayHead and initListener, so neither the
        // broadcast manager nor the SDK calls into this activity after it is destroyed.
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
        }
        JMessageClient.unRegisterEventReceiver(this);
    }
}
