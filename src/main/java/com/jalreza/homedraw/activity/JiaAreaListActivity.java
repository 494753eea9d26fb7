/*
 * Shows an area list passed in as a JSON string extra. The string is parsed into JiaAreaBean
 * objects in initDataBeforeView, and that same list is then handed to AreaListAdapter for the
 * ListView. A missing, empty or malformed extra leaves the list empty, so the screen still opens,
 * with no rows.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.valririo.adapter.AreaListAdapter;
import cn.valririo.bean.JiaAreaBean;
import cn.valririo.common.LogUtil;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 面积清单："string_extra" 是引擎返回的 areaList（JiaAreaBean 的 JSON 数组，最后一项为合计）。
 */
public class JiaAreaListActivity extends BaseTitleActivity {

    class ActivityViewHolder extends TitleViewHolder {
        ListView listview;
    }

    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Filled only in initDataBeforeView. The adapter is given this same object, so rows come from
     * whatever it holds when initViewDisplayBody builds the adapter.
     */
    private List<JiaAreaBean> list = new ArrayList<JiaAreaBean>();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        super.initDataBeforeView(savedInstanceState);
        String areaList = getIntent().getStringExtra("string_extra");
        if (!TextUtils.isEmpty(areaList)) {
            try {
                // addAll runs only after parseArray returns, so a parse failure adds nothing
                // rather than part of the array.
                list.addAll(com.alibaba.fastjson.JSONObject.parseArray(areaList, JiaAreaBean.class));
            } catch (com.alibaba.fastjson.JSONException e) {
                // A parse failure is only logged, and the screen shows an empty list.
                LogUtil.trace("JiaAreaListActivity", e);
            }
        }
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("面积清单");
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        viewHolder.listview.setAdapter(new AreaListAdapter(this, list));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_area_list_activity;
    }
}
