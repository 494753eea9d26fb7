/*
 * Lets the user pick a scheme from a paged, pull-to-refresh list loaded from the server, 20 items
 * per page. A scheme passed in under "bean_extra" is marked as selected by its id. The first load
 * shows the base task's start behaviour and replaces the list. Refresh resets to page 1 and
 * replaces the list; load more increments the page and appends, and a failed load more rolls the
 * page back. Choosing a scheme returns it, with the adapter's image host, as RESULT_OK and
 * finishes; the VR link opens a web page.
 */
package com.jalreza.homedraw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.valririo.adapter.SchemeListSelectAdapter;
import cn.valririo.bean.JiaSchemeBean;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaGetSchemeRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalreza.homedraw.R;

import java.util.List;

public class JiaSchemeListSelectActivity extends BaseTitleActivity {

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    private JiaSchemeBean selectedScheme;

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // Null when the launcher passed no scheme; then no item is marked as selected.
        selectedScheme = (JiaSchemeBean) getIntent().getSerializableExtra("bean_extra");
        viewHolder.mjsdk_head_title.setText("方案列表");
        initXRecyclerView(viewHolder.recycler_view);
        // initListener dereferences this adapter, so this method must have run before
        // initListener.
        adapter = new SchemeListSelectAdapter(activity);
        viewHolder.recycler_view.setAdapter(adapter);
        if (selectedScheme != null) {
            adapter.setSelectedId(selectedScheme.id);
        }
        page = 1;
        getData(true);
    }

    SchemeListSelectAdapter adapter;
    /**
     * Next page to request, counted from 1; the loading listener, getData and the response
     * callbacks all read and write it.
     */
    int page = 1;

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
                // The page is moved forward before the request is sent; onError moves it back if
                // that page fails.
                page++;
                getData(false);
            }
        });

        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<JiaSchemeBean>() {
            @Override
            public void onItemClick(View view, JiaSchemeBean obj) {
                switch (view.getId()){
                    // Taps on the row body itself do nothing.
                    case R.id.layout_item:
                        break;
                    case R.id.txt_open_scheme_vr:
                        IntentUtil.getInstance().toJiaNormalWebActivity(activity, -1, obj.vrUrl);
                        break;
                    case R.id.layout_select_scheme:
                        Intent intent = new Intent();
                        intent.putExtra("bean_extra", obj);
                        // The image host the adapter last received is sent back alongside the
                        // chosen bean.
                        intent.putExtra("string_extra", adapter.getImageHost());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                }

            }
        });
    }

    // isDialog: first load with progress dialog; otherwise triggered by refresh or load more
    private void getData(final boolean isDialog) {
        JiaGetSchemeRequest request = new JiaGetSchemeRequest();
        request.setLimit(20);
        request.setPage(page);
        // Captures the page this request asks for, because a refresh or another load more can
        // change page before the response arrives.
        final int requestPage = page;
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onStart() {
                // The base onStart runs only for the first load; refresh and load more skip it.
                if (isDialog) {
                    super.onStart();
                }
            }

            @Override
            public void onNormal(JiaBaseResponse jiaBaseResponse, String errorMsg, String data) {
                super.onNormal(jiaBaseResponse, errorMsg, data);
                // Empty data leaves the adapter unchanged. Otherwise the body must be an object
                // holding a "data" array of schemes and a "comParam" object with "imgurl".
                if (!TextUtils.isEmpty(data)) {
                    JSONObject object = JSONObject.parseObject(data);
                    List<JiaSchemeBean> list = JSONArray.parseArray(object.getString("data"), JiaSchemeBean.class);
                    if (!isDialog) {
                        // Decided by the current page field: page 1 replaces the items and image
                        // host, while later pages only append.
                        if (page == 1) {
                            JSONObject obj = object.getJSONObject("comParam");
                            adapter.setImageHost(obj.getString("imgurl"));
                            adapter.setData(list);
                            viewHolder.recycler_view.refreshComplete();
                        } else {
                            adapter.addData(list);
                            viewHolder.recycler_view.loadMoreComplete();
                        }
                    } else {
                        // The first load treats the response the same way as a refresh, without
                        // ending any refresh indicator.
                        JSONObject obj = object.getJSONObject("comParam");
                        adapter.setImageHost(obj.getString("imgurl"));
                        adapter.setData(list);
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Example: load more moves page from 2 to 3; if page 3 fails while page is still
                // 3, page goes back to 2, so the next load more asks for page 3 again. A failed
                // page 1 is never rolled back. If page has moved since this request, for example
                // after a refresh reset it to 1, it is left alone.
                if (requestPage > 1 && page == requestPage) {
                    page = requestPage - 1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the refresh or load-more indicator, chosen by requestPage, whatever the
                // outcome. This covers errors and empty data, where onNormal ends nothing.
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
        return R.layout.jia_scheme_list_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        XRecyclerView recycler_view;
    }
}
