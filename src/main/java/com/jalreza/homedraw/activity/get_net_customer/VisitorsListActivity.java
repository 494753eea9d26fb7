/*
 * Lists the current user's visitors page by page in a pull-to-refresh list, and opens a chat when
 * a visitor's contact button is tapped. The field page holds the page being requested: the first
 * load and refresh reset it to 1, load-more raises it, and getData sends it with the user id. The
 * isDialog flag separates the first load, which goes through the base onStart and replaces the
 * data, from gesture loads, which must end the list's refresh or load-more indicator. An empty or
 * failed first page swaps the list for the no-data layout.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.valririo.adapter.VisitorsListAdapter;
import cn.valririo.bean.JiaVisitorsBean;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaGetVisitorsListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.wechat.WChatActivity;

import java.util.List;

/**
 * 功  能：访客明细
 */
public class VisitorsListActivity extends BaseTitleActivity {

    ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    VisitorsListAdapter adapter;

    /**
     * This is a 1-based page number shared by the listeners and every getData callback. A failed
     * load-more rolls it back so that the next attempt asks for the same page again.
     */
    int page = 1;

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("访客明细");

        initXRecyclerView(viewHolder.recycler_view);

        adapter = new VisitorsListAdapter(activity);
        viewHolder.recycler_view.setAdapter(adapter);

        page = 1;
        // Passing true sends the first load through the base onStart. The refresh and load-more
        // gestures pass false and rely on the XRecyclerView's own indicators.
        getData(true);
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
                // The number is raised before the request. For example, after pages 1 and 2 this
                // asks for page 3, and onError or onFailure put it back to 2 if that request
                // fails.
                page += 1;
                getData(false);
            }
        });

        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<JiaVisitorsBean>() {
            @Override
            public void onItemClick(View view, JiaVisitorsBean obj) {
                // Only the contact view is handled; a tap anywhere else in the row does nothing.
                switch (view.getId()) {
                    case R.id.txt_contact://联系Ta
                        Intent intent = new Intent(activity, WChatActivity.class);
                        // The visitor's openId and owner name reach WChatActivity under
                        // "string_extra" and "string_extra2".
                        intent.putExtra("string_extra", obj.openId);
                        intent.putExtra("string_extra2", obj.ownerName);
                        startActivity(intent);
                        break;
                }
            }
        });


    }

    /**
     * 获取数据
     */
    private void getData(final boolean isDialog) {
        JiaGetVisitorsListRequest request = new JiaGetVisitorsListRequest();
        // The request carries the current user's id, taken from AccountManager, and the page.
        request.setUserId(AccountManager.getInstance().getUser().getId());
        request.body.page = page;
        // This keeps the page this request was for, because the page field can change before the
        // response arrives; the error, failure and finish callbacks use it.
        final int requestPage = page;
        new JiaBaseAsyncHttpTask(activity, request) {

            @Override
            public void onStart() {
                // Gesture loads skip the base onStart, so whatever it starts is left out while the
                // list shows its own indicator.
                if (isDialog) {
                    super.onStart();
                }
            }

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                if (!TextUtils.isEmpty(body)) {
                    viewHolder.layout_no_data.setVisibility(View.GONE);
                    viewHolder.recycler_view.setVisibility(View.VISIBLE);
                    List<JiaVisitorsBean> list = JSONObject.parseArray(body,
                            JiaVisitorsBean.class);
                    // The first load always replaces the adapter data, because page is 1 at that
                    // point.
                    if (isDialog) {
                        if (list == null || list.size() == 0) {
                            viewHolder.layout_no_data.setVisibility(View.VISIBLE);
                            viewHolder.recycler_view.setVisibility(View.GONE);
                        }
                        adapter.setData(list);
                    } else {
                        // Page 1 replaces the data and ends the refresh; any later page is
                        // appended and ends load-more.
                        if (page == 1) {
                            if (list == null || list.size() == 0) {
                                viewHolder.layout_no_data.setVisibility(View.VISIBLE);
                                viewHolder.recycler_view.setVisibility(View.GONE);
                            }
                            adapter.setData(list);
                            viewHolder.recycler_view.refreshComplete();
                        } else {
                            // A null or empty later page is still handed to addData; the no-data
                            // layout appears only for page 1.
                            adapter.addData(list);
                            viewHolder.recycler_view.loadMoreComplete();
                        }
                    }
                } else {
                    // An empty body on a gesture load means no data on page 1, while on later
                    // pages it only stops the spinner and keeps the items already shown. On the
                    // first dialog load an empty body changes nothing here.
                    if (!isDialog) {
                        if (page == 1) {
                            viewHolder.layout_no_data.setVisibility(View.VISIBLE);
                            viewHolder.recycler_view.setVisibility(View.GONE);
                            viewHolder.recycler_view.refreshComplete();
                        } else {
                            viewHolder.recycler_view.loadMoreComplete();
                        }
                    }

                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Page 1 shows the no-data layout. Otherwise the page is rolled back only while it
                // still equals requestPage, meaning no other request has moved it. For example, a
                // failed page 3 with page still at 3 sets it to 2.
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
                // The indicator that is stopped follows requestPage, not the live field, so it
                // matches the gesture that started this request.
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

    class ActivityViewHolder extends TitleViewHolder {
        /**
         * This layout is shown in place of the list when the first page is empty or fails.
         */
        LinearLayout layout_no_data;
        XRecyclerView recycler_view;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_visitors_list_activity;
    }
}
