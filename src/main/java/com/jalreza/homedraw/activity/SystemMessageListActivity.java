/*
 * Shows the system messages as a paged list in an XRecyclerView, with an empty-state layout when a
 * page has nothing to show. The first page loads from initViewDisplayHead with isDialog true;
 * pull-to-refresh and load-more call the same getData with isDialog false. The shared page field
 * holds the page being asked for, and each request keeps its own copy so that its error and finish
 * handlers know which page they belong to. Tapping an item's contact button stores that item in
 * selectedBean and opens a ContactDialog, whose call and chat actions read the stored item.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.valririo.adapter.SystemMessageListAdapter;
import cn.valririo.bean.SystemMessageBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.Utils;
import cn.valririo.dialog.ContactDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaGetSystemMessageRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.alibaba.fastjson.JSONArray;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.wechat.WChatActivity;

import java.util.List;

public class SystemMessageListActivity extends BaseTitleActivity {
    /**
     * Page that the next request asks for: set to 1 on first load and on refresh, raised before
     * each load-more, and lowered again when a load-more gets an error or failure.
     */
    int page = 1;
    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    SystemMessageListAdapter adapter;
    ContactDialog contactDialog;
    /**
     * Set in the item click handler just before the dialog opens, so the dialog actions always act
     * on the last item whose contact button was tapped.
     */
    SystemMessageBean selectedBean;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_system_message_list_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("系统消息");
        initXRecyclerView(viewHolder.recycler_view);
        adapter = new SystemMessageListAdapter(activity);
        viewHolder.recycler_view.setAdapter(adapter);

        // The first load passes true, which runs the base task's onStart; refresh and load-more
        // pass false because the list shows its own indicator.
        page = 1;
        getData(true);

        // The callback switches on the id of the view tapped in the dialog: the call action dials
        // the selected item's phone, and the chat action opens WChatActivity with its openId and
        // name as extras.
        contactDialog = new ContactDialog(new CallBack<String>() {
            @Override
            public void execute(int id) {
                super.execute(id);
                switch (id) {
                    case R.id.txt_call_phone:
                        Utils.callPhone(activity, selectedBean.phone);
                        break;
                    case R.id.txt_wechat:
                        Intent intent = new Intent(activity, WChatActivity.class);
                        intent.putExtra("string_extra", selectedBean.openId);
                        intent.putExtra("string_extra2", selectedBean.name);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * With isDialog true the result always replaces the adapter data and the list indicators are
     * not touched; with false, page 1 replaces, later pages append, and the matching indicator is
     * stopped.
     */
    private void getData(final boolean isDialog) {
        JiaGetSystemMessageRequest request = new JiaGetSystemMessageRequest();
        request.setPage(page);
        // Copy of page taken when the request is sent, because a refresh or another load-more can
        // change page before the answer arrives.
        final int requestPage = page;
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onStart() {
                if (isDialog)
                    super.onStart();
            }

            public void onNormal(JiaBaseResponse response, String msg, String data) {
                super.onNormal(response, msg, data);
                // Empty data: on page 1 the empty-state layout replaces the list, and on later
                // pages only the load-more indicator stops, so items already shown stay.
                if (TextUtils.isEmpty(data)) {
                    if (!isDialog) {
                        if (page == 1) {
                            viewHolder.layout_no_data.setVisibility(View.VISIBLE);
                            viewHolder.recycler_view.setVisibility(View.GONE);
                            viewHolder.recycler_view.refreshComplete();
                        } else {
                            viewHolder.recycler_view.loadMoreComplete();
                        }
                    }
                    return;
                }
                viewHolder.layout_no_data.setVisibility(View.GONE);
                viewHolder.recycler_view.setVisibility(View.VISIBLE);
                // Example: after a refresh page is 1 and the parsed list replaces the adapter
                // data; one load-more makes page 2 and the new items are appended.
                List<SystemMessageBean> list = JSONArray.parseArray(data, SystemMessageBean.class);
                if (!isDialog) {
                    if (page == 1) {
                        adapter.setData(list);
                        viewHolder.recycler_view.refreshComplete();
                    } else {
                        adapter.addData(list);
                        viewHolder.recycler_view.loadMoreComplete();
                    }
                } else {
                    adapter.setData(list);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // The step back happens only if page still equals requestPage. Example: a
                // load-more for page 3 fails while page is still 3, so page becomes 2 and the next
                // load-more asks for 3 again; if a refresh has reset page to 1 meanwhile, it is
                // left alone.
                if (page == 1) {
                    viewHolder.layout_no_data.setVisibility(View.VISIBLE);
                    viewHolder.recycler_view.setVisibility(View.GONE);
                } else if (page == requestPage) {
                    page = requestPage - 1;
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // Same handling as onError, for a request that got no usable answer.
                if (page == 1) {
                    viewHolder.layout_no_data.setVisibility(View.VISIBLE);
                    viewHolder.recycler_view.setVisibility(View.GONE);
                } else if (page == requestPage) {
                    page = requestPage - 1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!isDialog) {
                    // Chooses the indicator from requestPage, not page, so the indicator that
                    // started this request is the one closed even if page changed meanwhile.
                    if (requestPage == 1) {
                        viewHolder.recycler_view.refreshComplete();
                    } else {
                        viewHolder.recycler_view.loadMoreComplete();
                    }
                }
            }
        };
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.recycler_view.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData(false);
            }

            @Override
            public void onLoadMore() {
                // page advances before the request; an error response steps it back, so the next
                // load-more asks for that page again.
                page++;
                getData(false);
            }
        });

        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<SystemMessageBean>() {
            @Override
            public void onItemClick(View v, SystemMessageBean bean) {
                // Only the contact button inside an item reacts; other clicks reported by the
                // adapter do nothing.
                if (v.getId() == R.id.btn_appointment_contact) {
                    selectedBean = bean;
                    contactDialog.createAndShowDialog(activity);
                }
            }
        });
    }

    /**
     * Holds the list and the empty-state layout; the title views used above come from
     * TitleViewHolder.
     */
    class ActivityViewHolder extends TitleViewHolder {
        XRecyclerView recycler_view;
        LinearLayout layout_no_data;
    }
}
