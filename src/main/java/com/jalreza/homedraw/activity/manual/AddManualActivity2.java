/*
 * Collects a house, its province and city, a community name and a room layout, then runs a
 * three-step chain once the user confirms. First MJSdk.circuitGenerateProjectwWithHouseId runs for
 * the house, then MJSdk.singleSyncHouseFileData, then the HTTP create request. Each SDK callback
 * posts a code to mHandler, so the next step and any failure toast run through one handler on the
 * activity's thread. Location from MyApplication fills a dropdown of nearby place names for the
 * community field. On server success the activity broadcasts "action_update_manual", sets
 * RESULT_OK and finishes.
 */
package com.jalreza.homedraw.activity.manual;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaCityBean;
import cn.valririo.bean.JiaLocationBean;
import cn.valririo.bean.KeyValueBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.ViewUtils;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.SpinnerDialogManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaCalculateCreatCaseRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.NumberPickDialogUtil;

import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddManualActivity2 extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Returned from initViewHolder; every click handler, result handler and callback reads and
     * updates this same holder.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * One entry per place name from the location bean, each with a callback that remembers its
     * index. It stays null until initLocationList finds a place list, and while null, tapping the
     * community row shows nothing.
     */
    private List<KeyValueBean<String, CallBack>> mSpinnerList;
    private SpinnerDialogManager mSpinnerDlg;

    private MJHouseBean houseBean;
    private JiaCityBean serverProvince;
    private JiaCityBean serverCity;

    /**
     * Read from MyApplication when the screen opens, then replaced by whatever result
     * MyLocationListener receives.
     */
    private JiaLocationBean mLocationBean;//定位信息

    private MyLocationListener mMyLocationListener = new MyLocationListener();
    /**
     * -1 means the user has not picked a layout yet; showSubmitDialog blocks on bedroomCount ==
     * -1, and the three values are the picker's starting values.
     */
    int bedroomCount = -1;
    int livingRoomCount = -1;
    int bathroomCount = -1;

    private final int REQUEST_SELECT_HOUSE_CODE = 100;
    private final int REQUEST_SELECT_SCHEME_CODE = 200;
    private final int REQUEST_ADD_MANUAL_CODE = 300;

    private String floorPlan;
    private String schemeImage;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_add_manual_activity_2;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("添加家装指导手册");

        mSpinnerDlg = new SpinnerDialogManager();

        // The listener is registered before the status check, so a result that arrives after
        // startLocation still reaches this screen. If location is already ready, the handler
        // message rebuilds the dropdown at once.
        MyApplication.getInstance().setLocationResultListener(mMyLocationListener);
        if (MyApplication.getInstance().getLocationStatus() == true) {
            mLocationHandler.sendEmptyMessage(0);    //若数据准备好，则直接进入下一步
        } else {
            MyApplication.getInstance().startLocation(0);
        }

        // The cached bean is read right away so the dropdown can be filled now; it is rebuilt when
        // mLocationHandler runs.
        mLocationBean = MyApplication.getInstance().getLocationBean();
        initLocationList();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.layout_select_house.setOnClickListener(this);
        viewHolder.layout_select_provincecity.setOnClickListener(this);
        viewHolder.layout_select_community.setOnClickListener(this);
        viewHolder.layout_select_room_size.setOnClickListener(this);
        viewHolder.btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_select_house:
                //选房
                IntentUtil.getInstance().toMainMyHouseListActivityOfMJ6(activity, null,
                        "选择量房", "selectedToActivityResult");
                break;
            case R.id.layout_select_provincecity:
                IntentUtil.getInstance().toJiaSelectCityActivity(activity, false);
                break;
            case R.id.layout_select_community:
                //小区
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard may still be open from typing in edit_village, so it is closed
                // before the dropdown opens under community_flag.
                manager.hideSoftInputFromWindow(viewHolder.community_flag.getWindowToken(),0); //强制隐藏键盘

                if (mSpinnerList != null) {
                    mSpinnerDlg.show(activity, viewHolder.community_flag, mSpinnerList, 2, -1, R.drawable.pop_list_bg);
                }
                break;
            case R.id.layout_select_room_size:
                //几室
                showNumberDialog();
                break;
            case R.id.btn_submit:
                showSubmitDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are applied, so a cancelled picker keeps the previous selection
        // on screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The chosen house comes back as the "house" extra. buildingNo is only written
                // when non-empty; otherwise txt_house_attr keeps its earlier text.
                case 23:
                    //选择房屋回来
                    houseBean = (MJHouseBean) data.getSerializableExtra("house");
                    if (houseBean != null) {
                        viewHolder.txt_select_house.setVisibility(View.GONE);
                        viewHolder.layout_house.setVisibility(View.VISIBLE);
                        viewHolder.txt_house_name.setText(houseBean.village);
                        if (!TextUtils.isEmpty(houseBean.buildingNo)) {
                            viewHolder.txt_house_attr.setText(houseBean.buildingNo);
                        }
                        ViewUtils.getInstance().setContent(viewHolder.img_floor_plan, houseBean.thumbUrl + "234/182/185386/F5F5F5",
                                R.drawable.jia_hosue_deflaut, false, false);
                    }

                    break;

                case 22:
                    //选择省市
                    serverProvince = (JiaCityBean) data.getSerializableExtra("bean_extra");
                    serverCity = (JiaCityBean) data.getSerializableExtra("bean_extra2");
                    // Both the province and the city must come back before the placeholder is
                    // swapped for the province and city row.
                    if (serverProvince != null && serverCity != null) {
                        viewHolder.txt_select_provincecity.setVisibility(View.GONE);
                        viewHolder.layout_provincecity.setVisibility(View.VISIBLE);
                        viewHolder.txt_province.setText(serverProvince.name);
                        viewHolder.txt_city.setText(serverCity.name);
                    }
                    break;
                case REQUEST_ADD_MANUAL_CODE:
                    //生成家装指导手册结束
                    finish();
                    break;
            }

        }
    }

    /**
     * Builds one dropdown entry per place name; for example, ["A","B"] gives ("A", callback 0) and
     * ("B", callback 1). The first name fills edit_village only when the field is empty, so text
     * the user typed survives a rebuild after a later location result. Filling the field does not
     * make layout_community visible, so submitting still needs a pick from the dropdown.
     */
    private void initLocationList() {
        List<String> poi = mLocationBean.getPoi();
        if (null == poi) {
            return;
        }
        mSpinnerList = new ArrayList<KeyValueBean<String, CallBack>>(poi.size());
        for (int i = 0; i < poi.size(); ++i) {
            String name = poi.get(i);
            mSpinnerList.add(new KeyValueBean<String, CallBack>(name, new LocationSpinnerCallBack(i)));
        }
        if (poi.size() > 0 && viewHolder != null && viewHolder.edit_village.getText().toString().isEmpty()) {
            viewHolder.edit_village.setText(poi.get(0));
        }
    }

    private void showNumberDialog() {
        // The current counts seed the picker, so reopening it shows the last accepted layout, or
        // -1 values on first use.
        final NumberPickDialogUtil dialogUtil = new NumberPickDialogUtil(activity, bedroomCount, livingRoomCount,
                bathroomCount);
        dialogUtil.createNumberPicKDialog();
        dialogUtil.setDlgListener(new NumberPickDialogUtil.DialogReturn() {
            @Override
            public void onDialogCompleted(boolean fromOk) {
                if (fromOk) {
                    viewHolder.txt_select_room_size.setVisibility(View.GONE);
                    viewHolder.layout_room_size.setVisibility(View.VISIBLE);

                    // Positions 1, 2 and 3 hold bedrooms, living rooms and bathrooms, in the same
                    // order as the constructor arguments. For example, 3, 2 and 1 are shown as
                    // "3室2厅1卫".
                    bedroomCount = dialogUtil.GetNumViewVal(1);
                    livingRoomCount = dialogUtil.GetNumViewVal(2);
                    bathroomCount = dialogUtil.GetNumViewVal(3);
                    String txt = String.format("%d室%d厅%d卫",
                            bedroomCount, livingRoomCount, bathroomCount);
                    viewHolder.txt_room_size.setText(txt);
                }
            }
        });
    }

    /**
     * Checks run in order and the first missing item shows a toast and stops. The community check
     * reads layout_community's visibility, which only LocationSpinnerCallBack sets to VISIBLE, so
     * typed text alone does not pass. Confirming starts the SDK chain, not submit directly.
     */
    private void showSubmitDialog() {
        if (houseBean == null) {
            ToastUtil.showMessage("选择一套我的量房");
            return;
        }

        if (serverProvince == null) {
            ToastUtil.showMessage("选择量房所在省市");
            return;
        }

        if (viewHolder.layout_community.getVisibility() == View.GONE) {
            ToastUtil.showMessage("选择量房所在小区");
            return;
        }

        if (bedroomCount == -1) {
            ToastUtil.showMessage("选择量房居室");
            return;
        }

        String strMsg = "您确定要给 " + houseBean.village + " 这套房子制作一份家装指导手册吗？";
        JiaBaseDialog dialogPersonal = new JiaBaseDialog(new CallBack() {
            @Override
            public void execute() {
                super.execute();
                circuitHydroelectric();
            }
        }, strMsg, true);
        dialogPersonal.createAndShowDialog(activity);
        dialogPersonal.setConfirmText("是");
        dialogPersonal.setCancelText("否");
    }

    /**
     * Reached only through SYNC_CIRCUIT_DATA, after both SDK steps reported errorCode 0. The
     * layout string uses the same format as the one shown on screen. The village is whatever
     * edit_village holds at this moment.
     */
    private void submit() {
        JiaCalculateCreatCaseRequest request = new JiaCalculateCreatCaseRequest();
        request.setHouseId(houseBean.getId());
        request.setProvince(serverProvince.name);
        request.setCity(serverCity.name);
        request.setVillage(viewHolder.edit_village.getText().toString());
        request.setLayout(String.format("%d室%d厅%d卫",
                bedroomCount, livingRoomCount, bathroomCount));
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                // Any non-empty body is taken as success; an empty body shows the failure toast
                // and leaves the screen open.
                if (!TextUtils.isEmpty(body)) {
                    ToastUtil.showMessage("家装指导手册生成成功。");

                    //发送广播，刷新列表数
                    Intent intent = new Intent("action_update_manual");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    // Lets the screen that started this one see RESULT_OK.
                    AddManualActivity2.this.setResult(RESULT_OK);
                    AddManualActivity2.this.finish();
                } else {
                    ToastUtil.showMessage("家装指导手册生成失败。");
                }
            }
        };
    }

    /**
     * Each txt_select_* placeholder is hidden and its matching layout_* row shown once that item
     * has been chosen.
     */
    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout layout_select_provincecity;
        TextView txt_select_provincecity;
        LinearLayout layout_provincecity;
        TextView txt_province;
        TextView txt_city;

        ImageView img_floor_plan;
        LinearLayout layout_select_house;
        LinearLayout layout_house;
        TextView txt_select_house;
        TextView txt_house_attr;
        TextView txt_house_name;
        View community_flag;
        LinearLayout layout_select_community;
        LinearLayout layout_community;
        TextView txt_select_community;
        EditText edit_village;
        ImageView img_village_arrow;
        LinearLayout layout_select_room_size;
        TextView txt_select_room_size;
        LinearLayout layout_room_size;
        TextView txt_room_size;
        ImageView img_scheme;

        Button btn_submit;
    }

    /**
     * Keeps only the position. On a pick it reads the place list from mLocationBean again, so the
     * index assumes the list has not changed since the dropdown was built.
     */
    class LocationSpinnerCallBack extends CallBack {
        public int mPos;

        public LocationSpinnerCallBack(int pos) {
            mPos = pos;
        }

        @Override
        public void execute() {
            List<String> poi = mLocationBean.getPoi();
            viewHolder.txt_select_community.setVisibility(View.GONE);
            viewHolder.layout_community.setVisibility(View.VISIBLE);
            viewHolder.edit_village.setText(poi.get(mPos));
        }
    }

    /**
     * Stores the new bean, asks the handler to rebuild the dropdown, then unregisters itself, so
     * only the first result after registration is applied.
     */
    private class MyLocationListener implements MyApplication.LocationListener {
        @Override
        public void onLocationResult(JiaLocationBean bean) {
            mLocationBean = bean;
            mLocationHandler.sendEmptyMessage(0);
            MyApplication.getInstance().setLocationResultListener(null);
        }
    }

    /**
     * Both the immediate path and the listener path end here. The dropdown is rebuilt on the
     * activity's thread and the location service is stopped, because one result is enough for this
     * screen.
     */
    private Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initLocationList();

            MyApplication.getInstance().StopLocationService();
        }
    };

    /**
     * 调用水电插件
     */
    private final int ONE_KEBOARD_CIRCUIT = 0x05;
    /**
     * Codes routed through mHandler: 0x05 after generation succeeds, 0x06 after sync succeeds, and
     * FAIL_WHAT carries a "message" string in its data bundle.
     */
    private final int SYNC_CIRCUIT_DATA = 0x06;
    public final int FAIL_WHAT = 0x15;
    /**
     * First step of the chain. The event string is parsed as JSON with errorCode and errorMessage,
     * and 0 moves on to syncCircuitData. A positive code prefixes a fixed text; for example, code
     * 3 with message "x" gives "生成水电数据失败，x". A negative code shows errorMessage alone. A string
     * that is not JSON only prints a stack trace and posts nothing.
     */
    private void circuitHydroelectric() {
        MJSdk.circuitGenerateProjectwWithHouseId(houseBean._id, "_id", "HOUSE_DESIGN", "manual-circuit", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                LogUtil.trace("circuitGenerateProjectwWithHouseId onEvent= " + s);
                try {
                    JSONObject object = new JSONObject(s);
                    int errorCode = object.optInt("errorCode");
                    String errorMessage = object.optString("errorMessage");
                    // Obtained up front but only sent on the failure path; success sends a
                    // separate empty message.
                    Message message = mHandler.obtainMessage();
                    if (errorCode == 0) {
                        mHandler.sendEmptyMessage(ONE_KEBOARD_CIRCUIT);
                    } else {
                        message.what = FAIL_WHAT;
                        Bundle bundle = new Bundle();
                        if (errorCode > 0) {
                            bundle.putString("message", "生成水电数据失败" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                        } else {
                            bundle.putString("message", errorMessage);
                        }
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Second step: errorCode 0 posts SYNC_CIRCUIT_DATA, which calls submit, and a positive code
     * posts FAIL_WHAT with the sync prefix text.
     */
    private void syncCircuitData() {
        MJSdk.singleSyncHouseFileData(houseBean.getId(), "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int errorCode = object.optInt("errorCode");
                    String errorMessage = object.optString("errorMessage");
                    Message message = mHandler.obtainMessage();
                    if (errorCode == 0) {
                        mHandler.sendEmptyMessage(SYNC_CIRCUIT_DATA);
                    } else if (errorCode > 0){
                        message.what = FAIL_WHAT;
                        Bundle bundle = new Bundle();
                        if (errorCode > 0) {
                            bundle.putString("message", "同步水电数据失败" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                        } else {
                            bundle.putString("message", errorMessage);
                        }
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created while the activity is being built, so it uses the main looper, and every chain step
     * and toast runs there.
     */
    MyHandler mHandler = new MyHandler();
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ONE_KEBOARD_CIRCUIT:
                    syncCircuitData();
                    break;
                case SYNC_CIRCUIT_DATA:
                    submit();
                    break;
                case FAIL_WHAT:
                    // Closes the progress dialog and shows the text that the SDK callback put in
                    // the message bundle.
                    hideProgressDialog();
                    ToastUtil.showMessage(msg.getData().getString("message"));
                    break;
            }
        }
    }
}
