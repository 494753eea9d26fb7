/*
 * Shows village QR codes from the server in a two-column grid, lets the user filter them by a
 * search term, and returns the tapped entry to the caller. initViewDisplayHead builds the adapter,
 * marks as selected any bean passed in under "bean_extra", and starts an unfiltered fetch.
 * initListener uses that adapter, so it must run after initViewDisplayHead has created it. The
 * chosen item goes back with RESULT_OK under the same "bean_extra" key it arrived with.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.valririo.adapter.VillageQRCodeListAdapter;
import cn.valririo.bean.VillageQRCodeBean;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaVillageQRCodeRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.alibaba.fastjson.JSONArray;
import com.jalreza.homedraw.R;

import java.util.List;

/**
 * 功  能：选择小区二维码
 */

public class VillageQRCodeListActivity extends BaseTitleActivity {

    ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("选择小区二维码");

        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        viewHolder.recycler_view.setLayoutManager(gridLayoutManager);

        // This is the caller's earlier choice; it is null when the screen opens without one, and
        // then nothing is preselected.
        VillageQRCodeBean villageQRCodeBean = (VillageQRCodeBean) getIntent().getSerializableExtra("bean_extra");
        adapter = new VillageQRCodeListAdapter(activity);
        viewHolder.recycler_view.setAdapter(adapter);
        if (villageQRCodeBean != null) {
            adapter.setSelected(villageQRCodeBean);
        }
        // An empty string means no filter, because getData skips setVillage for it, so the first
        // load asks for every village.
        getData("");
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so a blank or all-space box becomes "" and reloads the full
                // list instead of searching for spaces.
                getData(viewHolder.edit_search_village.getText().toString().trim());
            }
        });

        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<VillageQRCodeBean>() {
            @Override
            public void onItemClick(View view, VillageQRCodeBean obj) {
                Intent intent = new Intent();
                intent.putExtra("bean_extra", obj);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * This is assigned only in initViewDisplayHead; the listener setup and every response callback
     * dereference it.
     */
    VillageQRCodeListAdapter adapter;

    /**
     * 获取数据
     */
    private void getData(String search) {
        JiaVillageQRCodeRequest request = new JiaVillageQRCodeRequest();
        if (!TextUtils.isEmpty(search)) {
            request.setVillage(search);
        }
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // An empty body leaves the current list untouched, so a search without a body
                // keeps the earlier results on screen.
                if (!TextUtils.isEmpty(body)) {
                    List<VillageQRCodeBean> list = JSONArray.parseArray(body,
                            VillageQRCodeBean.class);
                    adapter.setData(list);
                }
            }
        };
    }

    class ActivityViewHolder extends TitleViewHolder {
        EditText edit_search_village;
        ImageView img_search;
        RecyclerView recycler_view;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_village_qr_code_list_activity;
    }
}
