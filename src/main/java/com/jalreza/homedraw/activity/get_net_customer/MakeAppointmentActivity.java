/*
 * Lists customer appointments page by page in a pull-to-refresh list and lets the user call or
 * message a customer. getData requests the current page. A refresh resets page to 1, a load-more
 * increments it, and the response either replaces the adapter's rows or appends to them. An empty
 * first page shows the no-data layout. An item's contact button stores that item in selectedBean
 * and opens ContactDialog, whose callback dials the stored phone or opens the chat screen with the
 * customer's openId and name.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.valririo.adapter.MakeAppointmentListAdapter;
import cn.valririo.bean.JiaMakeAppointmentBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.Utils;
import cn.valririo.dialog.ContactDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaGetCaseCheckScaleListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.wechat.WChatActivity;

import java.util.List;

/**
 * 客户预约明细
 */
public class MakeAppointmentActivity extends BaseTitleActivity {

    ActivityViewHolder viewHolder = new ActivityViewHolder();

    class ActivityViewHolder extends TitleViewHolder {
        XRecyclerView recycler_view;
        LinearLayout layout_no_data;
    }

    MakeAppointmentListAdapter adapter;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("客户预约明细");
        initXRecyclerView(viewHolder.recycler_view);
        adapter = new MakeAppointmentListAdapter(activity);
        viewHolder.recycler_view.setAdapter(adapter);

        page = 1;
        // The first load passes isDialog=true, so it runs the base start behaviour and, on
        // success, replaces the rows without touching the pull animations.
        getData(true);

        // Its callback reads selectedBean, which the item click listener sets just before showing
        // the dialog.
        contactDialog = new ContactDialog(new CallBack<String>() {
            @Override
            public void execute(int id) {
                super.execute(id);
                switch (id) {
                    case R.id.txt_call_phone:
                        Utils.callPhone(activity, selectedBean.phone);
                        break;
                    case R.id.txt_wechat:
                        Intent intent = new Intent(activity,WChatActivity.class);
                        intent.putExtra("string_extra",selectedBean.openId);
                        intent.putExtra("string_extra2",selectedBean.name);
                        startActivity(intent);
                        break;
                }


            }
        });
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
                // page is raised before the request; the error callbacks step it back so the next
                // load-more asks for the same page again.
                page += 1;
                getData(false);
            }
        });

        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<JiaMakeAppointmentBean>() {
            @Override
            public void onItemClick(View view, JiaMakeAppointmentBean data) {
                switch (view.getId()) {
                    case R.id.txt_contact:
                        selectedBean = data;
                        contactDialog.createAndShowDialog(activity);
                        break;
                }
            }
        });

    }

    /**
     * One-based page index shared by both listeners and getData.
     */
    int page = 1;

    private void getData(final boolean isDialog) {
        JiaGetCaseCheckScaleListRequest request = new JiaGetCaseCheckScaleListRequest();
        request.setPage(page);
        // Copy of the page this request asks for; page can change again before the response, so
        // the callbacks compare against this copy.
        final int requestPage = page;

        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onStart() {
                // The base start behaviour runs only for the first load; pull actions rely on the
                // list's header or footer instead.
                if (isDialog)
                    super.onStart();
            }

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String data) {
                super.onNormal(response, errorMsg, data);
                // An empty data string leaves the rows and the empty-state views unchanged;
                // onFinish still ends the pull animation.
                if (!TextUtils.isEmpty(data)) {
                    viewHolder.layout_no_data.setVisibility(View.GONE);
                    viewHolder.recycler_view.setVisibility(View.VISIBLE);

                    List<JiaMakeAppointmentBean> list = JSONObject.parseArray(data, JiaMakeAppointmentBean.class);

                    if (!isDialog) {
                        if (page == 1) {
                            if (list == null || list.size() == 0) {
                                viewHolder.layout_no_data.setVisibility(View.VISIBLE);
                                viewHolder.recycler_view.setVisibility(View.GONE);
                            } else {
                                viewHolder.layout_no_data.setVisibility(View.GONE);
                                viewHolder.recycler_view.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(list);
                            viewHolder.recycler_view.refreshComplete();
                        } else {
                            // A later page is appended; for example, page 3 adds its rows after
                            // those of pages 1 and 2.
                            adapter.addData(list);
                            viewHolder.recycler_view.loadMoreComplete();
                        }
                    } else {
                        if (list == null || list.size() == 0) {
                            viewHolder.layout_no_data.setVisibility(View.VISIBLE);
                            viewHolder.recycler_view.setVisibility(View.GONE);
                        }
                        adapter.setData(list);
                    }
                }

            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);

                // Page 1 shows the empty state. For a later page the counter steps back only if it
                // still matches this request: a failed load-more for page 3 returns it to 2, but
                // if it has since moved, it is left alone.
                if (page == 1) {
                    viewHolder.layout_no_data.setVisibility(View.VISIBLE);
                    viewHolder.recycler_view.setVisibility(View.GONE);
                } else if (page == requestPage) {
                    page -= 1;
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // Same empty-state and rollback rules as onError.
                if (page == 1) {
                    viewHolder.layout_no_data.setVisibility(View.VISIBLE);
                    viewHolder.recycler_view.setVisibility(View.GONE);
                } else if (page == requestPage) {
                    page -= 1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // For pull actions this ends the header or footer animation whatever the outcome.
                // The requested page decides which one.
                if (!isDialog) {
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
    protected int getLayoutResId() {
        return R.layout.jia_mak_appointment_activity;
    }

    ContactDialog contactDialog;
    JiaMakeAppointmentBean selectedBean;
}
