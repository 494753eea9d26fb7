/*
 * Shows the house layouts of one residential area, loaded by village name and the user's service
 * province and city, and returns the choice in one of three ways set by the int_extra source type,
 * default 1. Source 3 broadcasts the tapped layout as "action_get_house_type" and finishes. Source
 * 4 shows a done button that returns the adapter's selected list as strings. Any other source
 * returns the tapped bean in the result Intent, or no bean when the no-data view is tapped.
 * initListener uses the adapter created in initViewDisplayHead, so that method must run first.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.valririo.adapter.HouseTypeListAdapter;
import cn.valririo.bean.JiaHouseTypeBean;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaGetHouseTypeRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.alibaba.fastjson.JSONArray;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择小区户型
 */
public class HouseTypeListActivity extends BaseTitleActivity
{
    ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder()
    {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.jia_house_type_list_activity;
    }

    private HouseTypeListAdapter adapter;
    private List<JiaHouseTypeBean> allHouseTypeList;
    private int fromType;   // 进入来源类型

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState)
    {
        // This title is replaced by the village name a few lines below.
        viewHolder.mjsdk_head_title.setText("选择户型");
        fromType = getIntent().getIntExtra("int_extra", 1);
        // Source 4 is the multi-select mode, and only then is the right-hand done button shown.
        if (fromType == 4)
        {
            viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
            viewHolder.mjsdk_nav_right_txt.setText("完成");
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewHolder.recycler_view.setLayoutManager(layoutManager);
        adapter = new HouseTypeListAdapter(activity, fromType);
        viewHolder.recycler_view.setAdapter(adapter);
        // The village name from string_extra both titles the screen and keys the request.
        String village = getIntent().getStringExtra("string_extra");
        viewHolder.mjsdk_head_title.setText(village);
        getData(village);
    }

    @Override
    protected void initListener(Bundle savedInstanceState)
    {
        super.initListener(savedInstanceState);
        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<JiaHouseTypeBean>()
        {
            @Override
            public void onItemClick(View view, JiaHouseTypeBean typeBean)
            {
                // Source 3 answers through a local broadcast and also sets RESULT_OK with no data.
                if (fromType == 3)
                {
                    Intent intent = new Intent("action_get_house_type");
                    intent.putExtra("bean_extra", typeBean);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                // For the other sources, tapping the no-data view returns RESULT_OK without a
                // bean, and any other view returns the tapped bean under bean_extra.
                switch (view.getId())
                {
                    case R.id.txt_no_data:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        Intent intent = new Intent();
                        intent.putExtra("bean_extra", typeBean);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        });

        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // At least one layout must be selected; the list is copied into an ArrayList
                // because putStringArrayListExtra takes that type.
                if (adapter.getSelectedList() == null || adapter.getSelectedList().size() == 0)
                {
                    ToastUtil.showMessage("请选择户型图");
                    return;
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("bean_extra", new ArrayList<String>(adapter.getSelectedList()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData(String village)
    {
        JiaGetHouseTypeRequest requestModel = new JiaGetHouseTypeRequest();
        requestModel.setVillage(village);
        // Province and city come from the logged-in user's service area.
        requestModel.setProvinceCode(AccountManager.getInstance().getUser().getServer_province());
        requestModel.setCityCode(AccountManager.getInstance().getUser().getServer_city());
        JiaBaseAsyncHttpTask task = new JiaBaseAsyncHttpTask(activity, requestModel)
        {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body)
            {
                super.onNormal(response, errorMsg, body);
                // An empty body or a missing "houses" key leaves the adapter unchanged; a JSON
                // error is only printed and houses stays empty.
                if (!TextUtils.isEmpty(body))
                {
                    String houses = "";
                    try
                    {
                        JSONObject jObj = new JSONObject(body);
                        houses = jObj.getString("houses");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(houses))
                    {
                        // All parsed layouts are kept in allHouseTypeList and handed to the
                        // adapter in one call.
                        allHouseTypeList = JSONArray.parseArray(houses, JiaHouseTypeBean.class);
                        adapter.setData(allHouseTypeList);
                    }
                }
            }
        };
    }

    /**
     * Extends the title holder with the list view.
     */
    class ActivityViewHolder extends TitleViewHolder
    {
        RecyclerView recycler_view;
    }
}
