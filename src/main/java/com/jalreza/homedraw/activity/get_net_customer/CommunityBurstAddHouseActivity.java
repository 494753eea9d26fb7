/*
 * Adds house types to the community passed in under bean_extra, by one of three routes: searching
 * a community list, picking from the measured-house list, or creating a new measurement. The first
 * two start other screens, and on an OK result they pass the data back with the community id and a
 * flag: false after a search, true otherwise. The third route collects a building number and room
 * counts from a dialog and asks MJSdk to create a survey. The SDK callbacks post messages to a
 * handler created with the activity. There a finished creation starts a sync, and a finished sync
 * returns the created ids and closes the screen.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MyCommunityListBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.dialog.JiaAddHouseDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.ManualCommunityListActivity;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CommunityBurstAddHouseActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Request code for the community search screen, checked in onActivityResult.
     */
    private final int GET_HOUSE_TYPE_REQUEST_MORE = 1;
    /**
     * Message what codes dispatched by MyHandler.
     */
    private final int FAIL_WHAT = 21;
    public final int OPEN_SOS_HELP_WHAT = 131;
    public final int CREATE_HOUSE_COMPLETE_WHAT = 132;
    public final int MANUAL_SYNC_COMPLETE_WHAT = 133;

    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout add_house_search;
        RelativeLayout add_house_locale, to_measure_house;
    }

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_marking_add_house_type_activity;
    }

    private MyCommunityListBean bean;
    /**
     * Ids of surveys created in this screen. createHouse appends to it, and manualSync and the
     * final result read it; it starts empty.
     */
    private List<String> create_list;

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("添加户型");

        bean = (MyCommunityListBean) getIntent().getSerializableExtra("bean_extra");

        create_list = new ArrayList<>();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        viewHolder.add_house_search.setOnClickListener(this);
        viewHolder.add_house_locale.setOnClickListener(this);
        viewHolder.to_measure_house.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_house_search:
                // The search screen gets int_extra 4 and the community name. Its result comes back
                // under GET_HOUSE_TYPE_REQUEST_MORE.
                Intent intent = new Intent(activity, ManualCommunityListActivity.class);
                intent.putExtra("int_extra", 4);
                intent.putExtra("string_extra", bean.village);
                activity.startActivityForResult(intent, GET_HOUSE_TYPE_REQUEST_MORE);
                break;
            case R.id.add_house_locale:
                IntentUtil.getInstance().toMainMyHouseListActivityOfMJ6(
                    activity, null, "量房列表",
                    "selectedMoreHouse"
                );
                break;
            case R.id.to_measure_house:
                // Starting values handed to the add-house dialog: 2 bedrooms, 1 living room, 1
                // washing room and the community name.
                MJHouseBean mjHouseBean = new MJHouseBean();
                mjHouseBean.beddingRooms = 2;
                mjHouseBean.livingRooms = 1;
                mjHouseBean.washingRooms = 1;
                mjHouseBean.setVillage(bean.village);
                new JiaAddHouseDialog(new CallBack<String>() {
                    @Override
                    public void execute(String str) {
                        super.execute();
                        // The dialog returns comma-separated fields. Index 0 is unused, 1 is the
                        // building number and 2 to 4 are the room counts. Example: "a,5,3,2,1"
                        // gives building 5 with 3 bedrooms, 2 living rooms and 1 washing room.
                        // Fewer than five fields, or a count that is not a number, throws.
                        String[] strings = str.split(",");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("village", bean.village);
                        jsonObject.put("buildingNo", strings[1]);
                        jsonObject.put("beddingRooms", Integer.parseInt(strings[2]));
                        jsonObject.put("livingRooms", Integer.parseInt(strings[3]));
                        jsonObject.put("washingRooms", Integer.parseInt(strings[4]));
                        createHouse(jsonObject.toJSONString());
                    }
                }, mjHouseBean).createAndShowDialog(activity);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are used. Each forwards the returned intent as this screen's result
        // after adding the community id, then closes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GET_HOUSE_TYPE_REQUEST_MORE) {
                // false marks a result that came from the search screen.
                data.putExtra("string_extra", bean.id);
                data.putExtra("boolean_extra", false);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else if (requestCode == 27) {
                data.putExtra("string_extra", bean.id);
                data.putExtra("boolean_extra", true);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Handles the SDK outcomes. A finished creation leads to a sync, and a finished sync returns
     * the result. A failure shows a toast, and a help request opens the help page.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CREATE_HOUSE_COMPLETE_WHAT:
                    manualSync();
                    break;
                case MANUAL_SYNC_COMPLETE_WHAT:
                    Intent intent = new Intent();
                    // Returns a copy of every created id, together with the community id and true,
                    // then closes.
                    intent.putStringArrayListExtra("bean_extra", new ArrayList<>(create_list));
                    intent.putExtra("string_extra", bean.id);
                    intent.putExtra("boolean_extra", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case FAIL_WHAT:
                    ToastUtil.showMessage(msg.getData().getString("message"));
                    break;
                case OPEN_SOS_HELP_WHAT:
                    IntentUtil.getInstance().toJiaSosHelpActivitys(activity, "http://server.homeplan.example/files/tutorial/video_mjzx.html");
                    break;
            }
        }
    }

    MyHandler mHandler = new MyHandler();

    /** 手动量房后开始同步 */
    private void manualSync() {
        // Only the first created id is synced. If nothing was created, nothing happens and the
        // screen stays open.
        if (create_list.size() <= 0) return;
        MJSdk.singleSyncHouseFileData(create_list.get(0), "_id",
            new MJSdk.CallBackToAppListener() {
                @Override
                public void onEvent(String response) {
                    LogUtil.trace("manualSyncHouseFileData onEvent= "
                        + response);
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(
                            response);
                        int errorCode = jsonObject.optInt("errorCode");
                        // -100 is ignored; any other non-zero code is reported as a failed sync,
                        // and 0 ends the flow
                        if (errorCode == -100) {
                            return;
                        }
                        if (errorCode != 0) {
                            String errorMessage = jsonObject.optString("errorMessage");
                            Message msg = mHandler.obtainMessage();
                            msg.what = FAIL_WHAT;
                            Bundle bundle = new Bundle();
                            bundle.putString("message", "同步失败" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(MANUAL_SYNC_COMPLETE_WHAT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Creates a survey through MJSdk from the dialog's JSON (community, building number and room
     * counts). The returned errorCode is then turned into handler messages.
     */
    private void createHouse(String str) {
        MJSdk.createSurveyWithHouseId(
            activity,
            "",
            "_id",
            false,
            str,
            new MJSdk.CallBackToAppListener() {
                @Override
                public void onEvent(String response) {
                    LogUtil.trace("createSurveyFromTemplateId onEvent= "
                        + response);
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(
                            response);
                        int errorCode = jsonObject.optInt("errorCode");
                        String errorMessage = jsonObject
                            .optString("errorMessage");
                        Message msg = mHandler.obtainMessage();
                        // Code 0 only records the new survey's identifer._id in create_list. The
                        // message sent below then has what 0, which no handler case matches.
                        if (errorCode == 0) {
                            if (jsonObject.has("identifer")) {
                                org.json.JSONObject result = jsonObject
                                    .optJSONObject("identifer");
                                if (result.has("_id")) {
                                    String identifer = result.optString("_id");
                                    if (create_list == null)
                                        create_list = new ArrayList<>();
                                    create_list.add(identifer);
                                }
                            }
                        } else if (errorCode == -1200) {
                            // Opens the help page. The url read from result goes into the bundle,
                            // while the handler uses its own fixed url.
                            msg.what = OPEN_SOS_HELP_WHAT;
                            Bundle bundle = new Bundle();
                            org.json.JSONObject errorResult = jsonObject
                                .optJSONObject("result");
                            bundle.putString("url", errorResult
                                .optString("url"));
                            msg.setData(bundle);
                        } else if (errorCode == -1201) {
                            return;
                        } else if (errorCode == -1002) {
                            mHandler.sendEmptyMessage(MANUAL_SYNC_COMPLETE_WHAT);
                            return;
                        } else if (errorCode == -1000) {
                            // The engine was left: the new house is synced, then handed back.
                            mHandler.sendEmptyMessage(CREATE_HOUSE_COMPLETE_WHAT);
                            return;
                        } else if (errorCode == -1001) {
                            return;
                        } else if (errorCode != -1300) {
                            ToastUtil.showMessage(errorMessage);
                        }
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }
}
