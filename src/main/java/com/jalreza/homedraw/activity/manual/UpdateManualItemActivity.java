/*
 * Lets the user edit one stage's list of manual items and save it. initViewDisplayHead reads the
 * stage type, case id and a JSON item list from the intent and fills the adapter, and initListener
 * wires the save, add and row-click handlers. Items added through the dialog are kept both in the
 * adapter and in localData. A row click uses localData to tell a new item, which is removed, from
 * an existing one, whose joinCalculate flag is toggled. Saving sends the adapter's current list,
 * so additions, removals and toggles all go in one request.
 */
package com.jalreza.homedraw.activity.manual;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.valririo.adapter.UpdateManualAdapter;
import cn.valririo.bean.UpdateManualBean;
import cn.valririo.common.CallBack;
import cn.valririo.dialog.JiaAddOtherManualItemDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaUpdateManualRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.alibaba.fastjson.JSONArray;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UpdateManualItemActivity extends BaseTitleActivity {

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    class ActivityViewHolder extends TitleViewHolder {
        RecyclerView recycler_view;
        LinearLayout layout_add;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    private UpdateManualAdapter adapter;

    private JiaAddOtherManualItemDialog dialog;

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_nav_right_txt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_update_manual_save, 0, 0, 0);
        viewHolder.mjsdk_nav_right_txt.setTextColor(getResources().getColor(R.color.mjsdk_mainbackgroud_color));
        viewHolder.mjsdk_nav_right_txt.setText("保存");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewHolder.recycler_view.setLayoutManager(linearLayoutManager);
        //1基础装修 2墙面砖阶段 3安装阶段
        type = getIntent().getIntExtra("int_extra", 1);
        manualId = getIntent().getStringExtra("string_extra");
        String jsonStringList = getIntent().getStringExtra("string_extra2");
        // string_extra2 must hold a JSON array of objects that map to UpdateManualBean; this list
        // becomes the adapter's starting data.
        List<UpdateManualBean> beanList = JSONArray.parseArray(jsonStringList, UpdateManualBean.class);
        adapter = new UpdateManualAdapter(activity);
        adapter.setData(beanList);
        viewHolder.recycler_view.setAdapter(adapter);
        localData = new ArrayList<>();
        // The callback adds each new item to both localData and the adapter, keeping the two in
        // step for the row-click handler below.
        dialog = new JiaAddOtherManualItemDialog(new CallBack<UpdateManualBean>() {
            @Override
            public void execute(UpdateManualBean t) {
                super.execute(t);
                localData.add(t);
                adapter.addData(t);
            }
        });
    }

    private String manualId;

    private int type; //1基础装修 2墙面砖阶段 3安装阶段

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the adapter's whole current list, including rows added via the dialog and
                // any joinCalculate changes.
                List<UpdateManualBean> data = adapter.getData();
                update(data);
            }
        });
        viewHolder.layout_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.createAndShowDialog(activity);
            }
        });
        // Uses the adapter created in initViewDisplayHead; the Integer passed in is used as a row
        // index into adapter.getData().
        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<Integer>() {
            @Override
            public void onItemClick(View view, Integer integer) {
                boolean isDelete = false;
                //找出新添加的Item
                for (int i = 0; i < localData.size(); i++) {
                    if (TextUtils.equals(localData.get(i).name, adapter.getData().get(integer).name)) {
                        localData.remove(i);
                        // The int cast selects List.remove(int index); passing the Integer would
                        // call remove(Object) and search for an equal element instead.
                        adapter.getData().remove((int) integer);
                        isDelete = true;
                        break;
                    }
                }
                if (!isDelete)
                    adapter.getData().get(integer).joinCalculate = !adapter.getData().get(integer).joinCalculate;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void update(List<UpdateManualBean> list) {
        JiaUpdateManualRequest request = new JiaUpdateManualRequest();
        request.setCaseId(manualId);
        // Only one stage's flag and item list are set per request; a type outside 1 to 3 leaves
        // only the case id set.
        switch (type) {
            case 1:
                request.setBasisDecorate(true);
                request.setBasisDecorateItems(list);
                break;
            case 2:
                request.setMetopeBrick(true);
                request.setMetopeBrickItems(list);
                break;
            case 3:
                request.setInstallProject(true);
                request.setInstallProjectItems(list);
                break;
        }
        new JiaBaseAsyncHttpTask(activity, request) {
            // On a normal response, shows a success toast, returns RESULT_OK to the launching
            // screen and closes this one.
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                ToastUtil.showMessage("修改成功");
                setResult(RESULT_OK);
                finish();
            }
        };
    }

    private List<UpdateManualBean> localData; //保存用户新添加的项

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_update_base_activity;
    }
}
