/*
 * Queries the account's house list through MJSdk and, after the user confirms, syncs one house's
 * data to this device. initDataAfterView starts the query, and showHouses refills list in place
 * for the adapter. A tap opens a JiaBaseDialog, whose confirm callback calls restore. restore
 * keeps a progress dialog up until a final reply arrives. Every SDK callback is moved onto the UI
 * thread before it touches views.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.HouseBackupListAdapter;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 房屋备份：云端保存的房屋列表，点一项确认后把该房屋的数据同步（恢复）到本机。
 */
public class JiaHouseBackupListActivity extends BaseTitleActivity {

    class ActivityViewHolder extends TitleViewHolder {
        ListView listview;
    }

    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Shared with the adapter. showHouses clears and refills this same object, so the adapter and
     * the click handler always see the same rows.
     */
    private List<MJHouseBean> list = new ArrayList<MJHouseBean>();
    private HouseBackupListAdapter adapter;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("房屋备份");
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        adapter = new HouseBackupListAdapter(this, list);
        viewHolder.listview.setAdapter(adapter);
    }

    @Override
    protected void initDataAfterView(Bundle savedInstanceState) {
        MJSdk.queryMyHouseList(new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(final String data) {
                runOnUiThread(new Runnable() {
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
            // optInt returns 0 when errorCode is missing, so such a reply counts as success. On
            // error the server message is shown and the list is left unchanged.
            if (jsonObject.optInt("errorCode") != 0) {
                ToastUtil.showMessage(jsonObject.optString("errorMessage"));
                return;
            }
            // Cleared only after a successful reply, so a failed query keeps the previous rows.
            list.clear();
            JSONObject result = jsonObject.optJSONObject("result");
            JSONArray houses = result == null ? null : result.optJSONArray("houses");
            if (houses != null) {
                list.addAll(com.alibaba.fastjson.JSONObject.parseArray(houses.toString(), MJHouseBean.class));
            }
            // The adapter is told to redraw because its list changed in place.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // A reply that is not JSON fails before the list is cleared, so it is only logged and
            // the rows stay as they were.
            LogUtil.trace("JiaHouseBackupListActivity", e);
        }
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean is read at tap time and captured for the dialog callback, so restore
                // acts on the house that was tapped.
                final MJHouseBean bean = list.get(position);
                new JiaBaseDialog(new CallBack() {
                    @Override
                    public void execute() {
                        // restore runs only from the dialog's confirm callback.
                        restore(bean);
                    }
                }, "确定要恢复该房屋的数据吗？", true).createAndShowDialog(activity);
            }
        });
    }

    // 从云端同步该房屋的数据到本机
    private void restore(MJHouseBean bean) {
        // The progress dialog stays up through the progress callbacks and is hidden by the first
        // reply that is not -100, or by a parse failure.
        showProgressDialog("正在恢复房屋数据...");
        MJSdk.manualSyncHouseFileData(bean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // -100 是同步过程中的进度，只有最后一次回调是结果
                            JSONObject jsonObject = new JSONObject(data);
                            int errorCode = jsonObject.optInt("errorCode");
                            if (errorCode == -100) {
                                return;
                            }
                            hideProgressDialog();
                            if (errorCode == 0) {
                                ToastUtil.showMessage("恢复成功");
                            } else {
                                // Failures show the server's message after a fixed prefix.
                                ToastUtil.showMessage("恢复失败，" + jsonObject.optString("errorMessage"));
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed also hides the dialog and is reported
                            // as a failure.
                            hideProgressDialog();
                            ToastUtil.showMessage("恢复失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_house_backup_list_activity;
    }
}
