/*
 * Lists communities for a province and city, starting from the signed-in account's service area,
 * and filters them locally as the user types. getData replaces allCommunityList and the adapter
 * data, and searchData filters that cached list by substring of the village name. Tapping the city
 * label opens a city picker, and a result with request code 22 reloads the list for the chosen
 * province and city. What an item click does depends on fromType: modes 1 and 3 open
 * HouseTypeListActivity and relay its result back with the village name, while mode 2 returns the
 * village and area ids at once.
 */
package com.jalreza.homedraw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.adapter.CommunityListAdapter;
import cn.valririo.bean.JiaCityBean;
import cn.valririo.bean.JiaCommunityBean;
import cn.valririo.bean.JiaHouseTypeBean;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaGetCommunityRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述  城市小区列表
 */
public class CommunityListActivity extends BaseTitleActivity {

    ActivityViewHolder viewHolder = new ActivityViewHolder();
    private final int GET_HOUSE_TYPE_REQUEST_CODE = 1;
    private final int ADD_HOUSE_REQUEST_CODE = 11;
    private List<JiaCommunityBean> allCommunityList;
    CommunityListAdapter adapter;
    /**
     * Set on each item click before HouseTypeListActivity opens, so onActivityResult can return
     * its village name.
     */
    private JiaCommunityBean selectedJiaCommunityBean;
    /**
     * 1、3：进入户型列表选择户型；2：直接返回所选小区及省市
     */
    private int fromType;
    /**
     * Both stay null until a city-picker result arrives.
     */
    private JiaCityBean  serverProvince,serverCity;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_community_list_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // Without an int_extra, mode 1 is used; a null or empty title falls back to 选择小区.
        fromType = getIntent().getIntExtra("int_extra", 1);
        String stitle = getIntent().getStringExtra("string_extra");
        if(stitle==null||stitle.isEmpty())
            stitle = "选择小区";

        viewHolder.mjsdk_head_title.setText(stitle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewHolder.recycler_view.setLayoutManager(layoutManager);
        adapter = new CommunityListAdapter(activity);
        viewHolder.recycler_view.setAdapter(adapter);
        viewHolder.txt_city.setText(AccountManager.getInstance().getUser().getServer_cityName());
        // The first load uses the account's stored province and city codes.
        getData(AccountManager.getInstance().getUser().getServer_province(),AccountManager.getInstance().getUser().getServer_city());
    }

    private void getData(String province,String city) {
        JiaGetCommunityRequest request = new JiaGetCommunityRequest();
        request.setProvinceCode(province);
        request.setCityCode(city);

        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // An empty body keeps the previous list.
                if (!TextUtils.isEmpty(body)) {
                    allCommunityList = JSONObject.parseArray(body, JiaCommunityBean.class);
                    adapter.setData(allCommunityList);
                    // The adapter is reattached after each setData so the RecyclerView redraws
                    // from the new data.
                    viewHolder.recycler_view.setAdapter(adapter);
                }
            }
        };
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.edit_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs after every edit, on the whole current text.
                searchData(editable.toString());
            }
        });
        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<JiaCommunityBean>() {
            @Override
            public void onItemClick(View view, JiaCommunityBean bean) {
                // The no-data row ends the screen with RESULT_OK and no data only in mode 1; other
                // modes ignore the tap.
                if (view.getId() == R.id.txt_no_data) {
                    if (fromType == 1) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    return;
                }
                selectedJiaCommunityBean = bean;
                if (fromType == 1) {
                    Intent intent = new Intent(activity, HouseTypeListActivity.class);
                    intent.putExtra("string_extra", selectedJiaCommunityBean.village);
                    startActivityForResult(intent, GET_HOUSE_TYPE_REQUEST_CODE);
                }
                else if(fromType == 2)
                {
                    Intent intent = new Intent();
                    intent.putExtra("string_extra", bean.village);
                    // These ids come from the last city-picker result (request 22); before any
                    // pick, from the account values used for the first load.
                    intent.putExtra("string_extra2", serverProvince != null ? serverProvince.id : AccountManager.getInstance().getUser().getServer_province());
                    intent.putExtra("string_extra3", serverCity != null ? serverCity.id : AccountManager.getInstance().getUser().getServer_city());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                else if (fromType == 3) {
                    Intent intent = new Intent(activity, HouseTypeListActivity.class);
                    // Mode 3 passes its mode on to HouseTypeListActivity, while mode 1 sends no
                    // int_extra.
                    intent.putExtra("int_extra", fromType);
                    intent.putExtra("string_extra", selectedJiaCommunityBean.village);
                    startActivityForResult(intent, GET_HOUSE_TYPE_REQUEST_CODE);
                }
            }
        });
        viewHolder.txt_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.getInstance().toJiaSelectCityActivity(activity, false);
            }
        });
    }

    private void searchData(String query) {
        // An empty query first shows the full list, then still runs the loop below. Every string
        // contains the empty string, so the same full set is shown again as a copy. A null list
        // yields an empty result.
        if (TextUtils.isEmpty(query)) {
            adapter.setData(allCommunityList);
            viewHolder.recycler_view.setAdapter(adapter);
        }
        List<JiaCommunityBean> selectedList = new ArrayList<>();
        for (JiaCommunityBean bean : allCommunityList != null ? allCommunityList : new ArrayList<JiaCommunityBean>()) {
            // The match is a case-sensitive substring test: the query 花园 keeps any village whose
            // name contains it.
            if (bean.village.contains(query))
                selectedList.add(bean);
        }
        adapter.setData(selectedList);
        viewHolder.recycler_view.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == GET_HOUSE_TYPE_REQUEST_CODE) {
                // The house-type bean is optional, but the village name is always returned.
                JiaHouseTypeBean jiaHouseTypeBean = null;
                if (data != null)
                    jiaHouseTypeBean = (JiaHouseTypeBean) data.getSerializableExtra("bean_extra");
                Intent intent = new Intent();
                intent.putExtra("string_extra", selectedJiaCommunityBean.village);
                if (jiaHouseTypeBean != null)
                    intent.putExtra("bean_extra", jiaHouseTypeBean);
                setResult(RESULT_OK, intent);
                finish();
            }
            else if(requestCode == 22)
            {
                // The picker returns province and city beans under bean_extra and bean_extra2, and
                // the list reloads by their ids.
                serverProvince = (JiaCityBean) data.getSerializableExtra("bean_extra");
                serverCity = (JiaCityBean) data.getSerializableExtra("bean_extra2");
                // The label updates only when a city bean came back.
                if(serverCity!=null)
                    viewHolder.txt_city.setText(serverCity.name);
                getData(serverProvince.id,serverCity.id);
            }
        }
    }

    class ActivityViewHolder extends TitleViewHolder {

        EditText edit_content;

        RecyclerView recycler_view;

        TextView txt_city;
    }
}
