/*
 * A LinearLayout that wraps an inflated house list. Its public initData, also called from
 * onResume, queries the user's houses through MJSdk, and the reply is parsed on the UI thread into
 * MJHouseBean objects. On each successful reply, the list field and the adapter are given the same
 * new list, which keeps click positions in step with the rows shown.
 */
package com.jalreza.homedraw.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.MJHouseListAdapter;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.LogUtil;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.jalreza.homedraw.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页“量房”：我的房屋列表，点一项查看该房屋。回到页面时重新查询。
 */
public class JiaHomeView extends LinearLayout {

    private BaseTitleActivity mActivity;
    private LinearLayout layout;
    private ListView listview;
    private MJHouseListAdapter adapter;
    private List<MJHouseBean> list = new ArrayList<MJHouseBean>();

    public JiaHomeView(Context context, BaseTitleActivity activity) {
        super(context);
        mActivity = activity;
        // Inflated with a null parent and added with match-parent params, so the list fills this
        // view.
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.jia_home_view, null);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listview = (ListView) layout.findViewById(R.id.listview);
        // tv_empty is shown while the adapter has no rows, including before the first reply
        // arrives.
        listview.setEmptyView(layout.findViewById(R.id.tv_empty));
        adapter = new MJHouseListAdapter(mActivity);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 查看房屋，返回时（请求码 15）首页会重新 initData
                IntentUtil.getInstance().toJiaLookMyHouseActivity(mActivity, list.get(position),
                        false, false, false, null, false);
            }
        });
    }

    // 查询我的房屋列表
    public void initData() {
        MJSdk.queryMyHouseList(new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(final String data) {
                // Parsing and adapter updates are moved to the UI thread before any view is
                // touched.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showHouses(data);
                    }
                });
            }
        });
    }

    private void showHouses(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt gives 0 when errorCode is absent, so such a reply counts as success. On an
            // error only a log line is written, and the old list stays on screen.
            if (jsonObject.optInt("errorCode") != 0) {
                LogUtil.trace("JiaHomeView", "queryMyHouseList: " + jsonObject.optString("errorMessage"));
                return;
            }
            // A new list rather than clear(): the click handler reads list, so it and the adapter
            // are switched to the new object together.
            list = new ArrayList<MJHouseBean>();
            JSONObject result = jsonObject.optJSONObject("result");
            // A missing result or houses field yields an empty list, which brings up the empty
            // view.
            JSONArray houses = result == null ? null : result.optJSONArray("houses");
            if (houses != null) {
                list.addAll(com.alibaba.fastjson.JSONObject.parseArray(houses.toString(), MJHouseBean.class));
            }
            adapter.setList(list);
        } catch (JSONException e) {
            LogUtil.trace("JiaHomeView", e);
        }
    }

    public void onResume() {
        initData();
    }

    // 列表没有要暂停或释放的资源
    public void onPause() {
    }

    public void onDestroy() {
    }
}
