/*
 * Shows the water and electrical materials list for one house. initViewDisplayHead queries MJSdk
 * asynchronously by house id. The callback parses the result into eletric, water and other, then
 * posts a message to MyHandler. On the activity's thread, MyHandler either calls showData to fill
 * the three sections or shows a toast with the failure text. The three list fields are written in
 * the callback before the message is sent and are read only when it is handled.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaHydroelectricDetailed;
import cn.valririo.bean.JiaHydroelectricDetailedItem;
import cn.valririo.bean.JiaHydroelectricDetailedListBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.LogUtil;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.widget.ItemHydroelectricDetailedList;

import com.alibaba.fastjson.JSON;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaHydroelectricDetailedListActivity extends BaseTitleActivity {

    ActivityViewHolder viewHolder = new ActivityViewHolder();
    MJHouseBean houseBean;
    JiaHydroelectricDetailedListBean eletric;
    JiaHydroelectricDetailedListBean water;
    List<JiaHydroelectricDetailedItem> other;

    /**
     * Message codes that MyHandler switches on; any other what value is ignored.
     */
    public final int FAIL_WHAT = 21;

    private final int GET_DETAILED_LIST = 120;

    /**
     * Created before the query starts, because the query callback posts its results through it.
     */
    MyHandler mHandler;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_hydroelectric_detailed_list_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        mHandler = new MyHandler();
        viewHolder.mjsdk_head_title.setText("水电清单");
        // The "bean_extra" house's _id is the key for the materials query.
        houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");
        MJSdk.getInstance().queryCircuitConsumablesListWithHouseId(houseBean._id, "_id", "HOUSE_DESIGN", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                LogUtil.trace("queryCircuitConsumablesListWithHouseId onEvent= " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errorCode = jsonObject.optInt("errorCode");
                    String errorMessage = jsonObject.optString("errorMessage");
                    // The message is obtained before branching. For errorCode -1000 or -1001 its
                    // what is never set and stays 0, so it is sent but MyHandler ignores it.
                    Message message = mHandler.obtainMessage();
                    if (errorCode == 0) {
                        message.what = GET_DETAILED_LIST;
                        // The payload sits under result.data; its "eletric", "water" and "other"
                        // strings are each parsed with fastjson.
                        JSONObject json = jsonObject.optJSONObject("result");
                        json = json.optJSONObject("data");
                        eletric = JSON.parseObject(json.optString("eletric"), JiaHydroelectricDetailedListBean.class);
                        water = JSON.parseObject(json.optString("water"), JiaHydroelectricDetailedListBean.class);
                        other = JSON.parseArray(json.optString("other"), JiaHydroelectricDetailedItem.class);
                    } else {
                        // Code -1201 returns before any message is sent, so the screen shows
                        // nothing further.
                        if (errorCode == -1201) {
                            return;
                        } else if (errorCode != -1001 && errorCode != -1000) {
                            message.what = FAIL_WHAT;
                            Bundle bundle = new Bundle();
                            // Positive codes get a fixed failure prefix, plus a comma and the
                            // server message if one is present. Zero or negative codes show
                            // errorMessage alone.
                            if (errorCode > 0) {
                                bundle.putString("message", "读取水电清单失败" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                            } else {
                                bundle.putString("message", errorMessage);
                            }
                            message.setData(bundle);
                        }
                    }
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A section is shown only if at least one of fucai or zhucai is non-empty. Each group adds one
     * item view with its name and materials label, fucai groups before zhucai. "other" becomes a
     * single view holding every item, with the name label hidden.
     */
    private void showData() {
        if (eletric != null && ((eletric.fucai != null && eletric.fucai.size() != 0) || (eletric.zhucai != null && eletric.zhucai.size() != 0))) {
            viewHolder.layout_electricity.setVisibility(View.VISIBLE);
            if (eletric.fucai != null) {
                for (JiaHydroelectricDetailed bean : eletric.fucai) {
                    ItemHydroelectricDetailedList itemHydroelectricDetailedList = new ItemHydroelectricDetailedList(activity);
                    itemHydroelectricDetailedList.setItemData(bean.items);
                    itemHydroelectricDetailedList.setMaterialsName(bean.name);
                    itemHydroelectricDetailedList.setMaterialsVisibility(View.VISIBLE);
                    viewHolder.layout_electricity.addView(itemHydroelectricDetailedList);
                }
            }
            if (eletric.zhucai != null) {
                for (JiaHydroelectricDetailed bean : eletric.zhucai) {
                    ItemHydroelectricDetailedList itemHydroelectricDetailedList = new ItemHydroelectricDetailedList(activity);
                    itemHydroelectricDetailedList.setItemData(bean.items);
                    itemHydroelectricDetailedList.setMaterialsName(bean.name);
                    itemHydroelectricDetailedList.setMaterialsVisibility(View.VISIBLE);
                    viewHolder.layout_electricity.addView(itemHydroelectricDetailedList);
                }
            }
        } else {
            viewHolder.layout_electricity.setVisibility(View.GONE);
        }
        if (water != null && ((water.fucai != null && water.fucai.size() != 0) || (water.zhucai != null && water.zhucai.size() != 0))) {
            viewHolder.layout_water.setVisibility(View.VISIBLE);
            if (water.fucai != null) {
                for (JiaHydroelectricDetailed bean : water.fucai) {
                    ItemHydroelectricDetailedList itemHydroelectricDetailedList = new ItemHydroelectricDetailedList(activity);
                    itemHydroelectricDetailedList.setItemData(bean.items);
                    itemHydroelectricDetailedList.setMaterialsName(bean.name);
                    itemHydroelectricDetailedList.setMaterialsVisibility(View.VISIBLE);
                    viewHolder.layout_water.addView(itemHydroelectricDetailedList);
                }
            }
            if (water.zhucai != null) {
                for (JiaHydroelectricDetailed bean : water.zhucai) {
                    ItemHydroelectricDetailedList itemHydroelectricDetailedList = new ItemHydroelectricDetailedList(activity);
                    itemHydroelectricDetailedList.setItemData(bean.items);
                    itemHydroelectricDetailedList.setMaterialsName(bean.name);
                    itemHydroelectricDetailedList.setMaterialsVisibility(View.VISIBLE);
                    viewHolder.layout_water.addView(itemHydroelectricDetailedList);
                }
            }
        } else {
            viewHolder.layout_water.setVisibility(View.GONE);

        }
        if (other != null && other.size() != 0) {
            viewHolder.layout_other.setVisibility(View.VISIBLE);
            ItemHydroelectricDetailedList itemHydroelectricDetailedList = new ItemHydroelectricDetailedList(activity);
            itemHydroelectricDetailedList.setItemData(other);
            // The other section has no group name, so the name is blank and its label is hidden.
            itemHydroelectricDetailedList.setMaterialsName("");
            itemHydroelectricDetailedList.setMaterialsVisibility(View.GONE);
            viewHolder.layout_other.addView(itemHydroelectricDetailedList);
        } else {
            viewHolder.layout_other.setVisibility(View.GONE);
        }
    }

    /**
     * Each field corresponds to a section container of the same name in the layout.
     */
    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout layout_electricity;
        LinearLayout layout_water;
        LinearLayout layout_other;
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // FAIL_WHAT reads the "message" string set in the callback's bundle; a message with
            // what 0 matches neither case.
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_DETAILED_LIST:
                    showData();
                    break;
                case FAIL_WHAT:
                    Bundle bundle = msg.getData();
                    String message = bundle.getString("message");
                    ToastUtil.showMessage(message);
                    break;
            }
        }
    }
}
