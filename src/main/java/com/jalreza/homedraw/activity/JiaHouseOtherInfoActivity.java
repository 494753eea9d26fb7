/*
 * Shows a house's measurement memo for viewing and editing: community, building number, room
 * layout, and the client's name, phone, address, appointment date and note. The intent supplies
 * the house bean and an optional memo JSON; initBaseInfo fills fields from the house and
 * initNoteInfo then overwrites them from the parsed memo. A location result from MyApplication,
 * whether cached or delivered later through MyLocationListener and mLocationHandler, builds the
 * community suggestion list. Pressing the right nav text copies every field and the shared room
 * counts into baseinfo and sends them to MJSdk. On success it writes a calendar event, broadcasts
 * the memo JSON and finishes.
 */
package com.jalreza.homedraw.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaLocationBean;
import cn.valririo.bean.KeyValueBean;
import cn.valririo.bean.MJHouseBaseInfoBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.Utils;
import cn.valririo.dialog.SpinnerDialogManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.util.NumberPickDialogUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.GSONUtil;
import com.jalreza.utils.JMMPermissionUtil;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaHouseOtherInfoActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Handed to the base class through initViewHolder; every view access in this class goes
     * through its fields.
     */
    final ActivityViewHolder viewHolder = new ActivityViewHolder();
    private MJHouseBean houseBean;
    private MJHouseBaseInfoBean baseinfo;
    /**
     * Defaults stay in place only when no memo JSON is passed. initNoteInfo or the number dialog
     * replace them, and SaveNoteInfo copies them into baseinfo.
     */
    private int bedroomCount = 2, livingRoomCount = 2, bathroomCount = 1;
    /**
     * Memo JSON from the "string_extra" intent extra. After a successful save it is replaced by
     * the serialized baseinfo that gets broadcast.
     */
    private String sNoteInfo;
    private JiaLocationBean mLocationBean;

    private SpinnerDialogManager mSpinnerDlg;
    /**
     * Stays null until a location result with a POI list arrives; until then, clicking the
     * location icon does nothing.
     */
    private List<KeyValueBean<String, CallBack>> mSpinnerList;
    private MyLocationListener mMyLocationListener = new MyLocationListener();
    private JMMPermissionUtil mPermissionUtil;
    private final String fileTag = "HOUSE_MEMO";

    /**
     * Requested when the screen starts and checked again before a calendar event is written in
     * insertMJCalendar.
     */
    private String[] sPerms = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_house_other_info_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // Pans the window rather than resizing it when the keyboard opens over the lower input
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        viewHolder.mjsdk_head_title.setText("查看量房");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_nav_right_txt.setText("完成");
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(this);
        viewHolder.edt_house_more_location.setOnClickListener(this);
        viewHolder.edt_house_more_struct.setOnClickListener(this);
        viewHolder.edt_house_more_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mjsdk_nav_right_txt:
                SaveNoteInfo();
                break;
            case R.id.edt_house_more_location:
                // Hides the keyboard before the suggestion popup is anchored to the location icon,
                // so the keyboard does not cover the list.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(viewHolder.edt_house_more_location.getWindowToken(), 0);
                if (mSpinnerList == null) {
                    break;
                }
                mSpinnerDlg.show(activity, viewHolder.edt_house_more_location, mSpinnerList, -1, -1, R.drawable.pop_list_bg);
                break;
            case R.id.edt_house_more_struct:
                showNumberDialog();
                break;
            case R.id.edt_house_more_time:
                showDateDialog();
                break;
            case R.id.edt_house_community:
                MyApplication.getInstance().setLocationResultListener(null);
                break;
            default:

        }
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        super.initDataBeforeView(savedInstanceState);
        // houseBean._id is the key of the update request, and its village and building number seed
        // the form and the calendar title.
        houseBean = (MJHouseBean) activity.getIntent().getSerializableExtra("house");
        sNoteInfo = activity.getIntent().getStringExtra("string_extra");
        mSpinnerDlg = new SpinnerDialogManager();

    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        super.initViewDisplayBody(savedInstanceState);
        // The result callback is empty; whether permission was granted is checked again in
        // insertMJCalendar.
        mPermissionUtil = new JMMPermissionUtil(activity, new JMMPermissionUtil.JMMPermissionResult() {
            @Override
            public void onPermissionResult(boolean bPermit) {

            }
        });
        mPermissionUtil.reqPermission(this, sPerms);
        // The listener is registered before the status check, so a location fix that arrives later
        // still reaches MyLocationListener.
        MyApplication.getInstance().setLocationResultListener(mMyLocationListener);
        // With a cached location, the list is built straight away, and again when the queued
        // message is handled after this method returns. By then mLocationBean has been set.
        if (MyApplication.getInstance().getLocationStatus()) {
            mLocationHandler.sendEmptyMessage(0);
            mLocationBean = MyApplication.getInstance().getLocationBean();
            initLocationList();
        } else {
            // With no location yet, locating starts and the result comes back through
            // MyLocationListener.
            MyApplication.getInstance().startLocation(0);
        }

        // Order matters: memo values from initNoteInfo overwrite the house's village and building
        // number when they are non-null.
        initBaseInfo();
        initNoteInfo();
    }

    /**
     * 根据houseBean初始化 村 楼栋号 信息
     */
    private void initBaseInfo() {
        if (houseBean == null) {
            return;
        }
        viewHolder.edt_house_community.setText(houseBean.village);
        viewHolder.edt_house_building.setText(houseBean.buildingNo);
    }

    /**
     * 初始化量房等信息
     */
    private void initNoteInfo() {
        if (sNoteInfo != null) {
            try {
                baseinfo = GSONUtil.gson.fromJson(sNoteInfo, new TypeToken<MJHouseBaseInfoBean>() {
                }.getType());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        if (baseinfo != null) {
            if (baseinfo.village != null) {
                viewHolder.edt_house_community.setText(baseinfo.village);
            }
            if (baseinfo.buildingNo != null) {
                viewHolder.edt_house_building.setText(baseinfo.buildingNo);
            }
            // Counts come from the memo unconditionally, replacing the 2/2/1 defaults.
            bedroomCount = baseinfo.beddingRooms;
            livingRoomCount = baseinfo.livingRooms;
            bathroomCount = baseinfo.washingRooms;
            // For example, counts 3, 2 and 1 render as "3室2厅1卫"; showNumberDialog uses the same
            // format.
            String s = String.format("%d室%d厅%d卫", bedroomCount, livingRoomCount, bathroomCount);
            viewHolder.edt_house_struct.setText(s);
            if (baseinfo.memoInfo.clientName != null) {
                viewHolder.edt_name.setText(baseinfo.memoInfo.clientName);
            }
            if (baseinfo.memoInfo.clientPhone != null) {
                viewHolder.edt_phone.setText(baseinfo.memoInfo.clientPhone);
            }
            if (baseinfo.memoInfo.clientAddress != null) {
                viewHolder.edt_addr.setText(baseinfo.memoInfo.clientAddress);
            }
            if (baseinfo.memoInfo.clientTime != null) {
                viewHolder.edt_date.setText(baseinfo.memoInfo.clientTime);
            }
            if (baseinfo.memoInfo.clientNote != null) {
                viewHolder.edt_info.setText(baseinfo.memoInfo.clientNote);
            }
        }
    }

    private void SaveNoteInfo() {

        // When no memo was passed in, a fresh bean is filled from the screen.
        if (baseinfo == null) {
            baseinfo = new MJHouseBaseInfoBean();
        }
        // Every field is overwritten from the current view text, so whatever the screen shows is
        // exactly what gets saved.
        baseinfo.village = StringUtils.getString(viewHolder.edt_house_community);
        baseinfo.buildingNo = StringUtils.getString(viewHolder.edt_house_building);
        baseinfo.beddingRooms = bedroomCount;
        baseinfo.livingRooms = livingRoomCount;
        baseinfo.washingRooms = bathroomCount;
        baseinfo.memoInfo.clientName = StringUtils.getString(viewHolder.edt_name);
        baseinfo.memoInfo.clientPhone = StringUtils.getString(viewHolder.edt_phone);
        baseinfo.memoInfo.clientAddress = StringUtils.getString(viewHolder.edt_addr);
        baseinfo.memoInfo.clientTime = StringUtils.getString(viewHolder.edt_date);
        baseinfo.memoInfo.clientNote = StringUtils.getString(viewHolder.edt_info);

        MJSdkReqBean.SdkUpdateMemoInfo updateMemoInfo = new MJSdkReqBean.SdkUpdateMemoInfo();
        updateMemoInfo.identifer._id = houseBean._id;
        updateMemoInfo.data = baseinfo;
        // Execute is called synchronously with the request's string form. The return is parsed as
        // JSON carrying errorCode and errorMessage.
        String ret = MJSdk.getInstance().Execute(updateMemoInfo.getString());

        Log.d("mjlf4.0", "update memo info ret:" + ret);

        JSONObject jret = null;
        try {
            jret = new JSONObject(ret);
            // optInt yields 0 when the key is absent, so a reply without errorCode is treated as
            // success.
            int errorcode = jret.optInt("errorCode");
            if (errorcode == 0) {
                ToastUtil.showMessage("保存成功！");
                //添加到系统的日程安排表
                insertMJCalendar();
                Intent intent = new Intent("action_house_base_info");
                // The broadcast carries the same memo JSON shape that this screen reads from
                // "string_extra", so a receiver can pass it back in unchanged.
                sNoteInfo = new Gson().toJson(baseinfo);
                intent.putExtra("string_extra", sNoteInfo);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                finish();
            } else {
                ToastUtil.showMessage(jret.optString("errorMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each field corresponds to a view of the same name in the layout.
     */
    class ActivityViewHolder extends TitleViewHolder {
        EditText edt_house_community;
        EditText edt_house_building;
        TextView edt_house_struct;
        EditText edt_info;

        EditText edt_name;
        EditText edt_phone;
        EditText edt_addr;
        TextView edt_date;

        ImageView edt_house_more_location;
        ImageView edt_house_more_struct;
        ImageView edt_house_more_time;
    }

    /**
     * Builds one spinner entry per POI name, each with a callback holding its index. The community
     * field gets the first POI only if it is still empty, so a value from the house or memo is
     * kept. The location service is stopped afterwards.
     */
    private void initLocationList() {
        List<String> list = mLocationBean.getPoi();
        if (list == null) {
            return;
        }
        mSpinnerList = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            String src = list.get(i);
            mSpinnerList.add(new KeyValueBean<String, CallBack>(src, new LocationSpinnerCallBack(i)));
        }
        if (list.size() > 0) {
            if (viewHolder != null) {
                if (viewHolder != null) {
                    if (viewHolder.edt_house_community.getText().toString().isEmpty()) {
                        viewHolder.edt_house_community.setText(list.get(0));
                    }
                }
            }
        }

        MyApplication.getInstance().StopLocationService();
    }

    /**
     * Applies the chosen suggestion by re-reading the POI list from mLocationBean at mPos. The
     * index refers to the list as it was when the entries were built.
     */
    class LocationSpinnerCallBack extends CallBack {
        public int mPos;

        public LocationSpinnerCallBack(int pos) {
            mPos = pos;
        }

        @Override
        public void execute() {
            List<String> list = mLocationBean.getPoi();
            viewHolder.edt_house_community.setText(list.get(mPos));
        }
    }

    /**
     * Created on the activity's thread, this handler moves location results back onto that thread
     * before initLocationList touches views.
     */
    private Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initLocationList();
        }
    };

    private class MyLocationListener implements MyApplication.LocationListener {

        @Override
        public void onLocationResult(JiaLocationBean bean) {
            // The listener is unregistered after the first result, so only one location update is
            // ever applied to this screen.
            mLocationBean = bean;
            mLocationHandler.sendEmptyMessage(0);
            MyApplication.getInstance().setLocationResultListener(null);
        }
    }

    /**
     * Seeds the picker with the current counts. When the dialog completes with needRefresh, picker
     * slots 1, 2 and 3 become the bedroom, living-room and bathroom counts.
     */
    private void showNumberDialog() {
        final NumberPickDialogUtil dialogUtil = new NumberPickDialogUtil(activity, bedroomCount, livingRoomCount, bathroomCount);
        dialogUtil.createNumberPicKDialog();
        dialogUtil.setDlgListener(new NumberPickDialogUtil.DialogReturn() {
            @Override
            public void onDialogCompleted(boolean needRefresh) {
                if (needRefresh) {
                    bedroomCount = dialogUtil.GetNumViewVal(1);
                    livingRoomCount = dialogUtil.GetNumViewVal(2);
                    bathroomCount = dialogUtil.GetNumViewVal(3);
                    String s = String.format("%d室%d厅%d卫", bedroomCount, livingRoomCount, bathroomCount);

                    viewHolder.edt_house_struct.setText(s);
                }
            }
        });
    }

    /**
     * 日期自定义dialog显示
     */
    private void showDateDialog() {
        // A year of 0 marks that no saved date was parsed.
        int year = 0, monthOfYear = 0, dayOfMonth = 0;
        // The seed comes from the saved memo's clientTime, not from the edt_date text, so a date
        // picked earlier in this session is not used as the starting value.
        if (baseinfo != null && baseinfo.memoInfo.clientTime != null) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = df.parse(baseinfo.memoInfo.clientTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which matches the monthOfYear that
                // DatePickerDialog expects and returns.
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // If the memo has no date or the date fails to parse, the picker opens on today's date.
        if (year == 0) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog dlg = new DatePickerDialog(JiaHouseOtherInfoActivity.this, R.style.Panel, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // The time set here is dropped by the yyyy-MM-dd format; only the date reaches
                // edt_date.
                calendar.set(year, monthOfYear, dayOfMonth, 8, 00);
                Date date = calendar.getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String sDate = dateFormat.format(date);
                viewHolder.edt_date.setText(sDate);
            }
        }, year, monthOfYear, dayOfMonth);
        dlg.show();

    }

    /**
     * 插入日程安排表
     */
    private void insertMJCalendar() {
        // Empty or malformed text makes parse throw ParseException, which is caught, so no event
        // is written.
        String str_date = viewHolder.edt_date.getText().toString();
        if (str_date != null) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = df.parse(str_date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                // Rebuilds the date at 08:00 local time, and the event is scheduled at that
                // moment.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(year, monthOfYear, dayOfMonth, 8, 00);
                date = calendar1.getTime();

                // The title is built from the house's village and building number. It is passed to
                // deleteCalendarEvent before addCalendarEvent, so saving again works against the
                // same title.
                String sTitle = "【示例应用】" + houseBean.village + houseBean.buildingNo + " 量房提示";
                String sMsg = "【示例应用】提示您：" + houseBean.village + " " + houseBean.buildingNo + "有量房日程安排哦！";
                if (JMMPermissionUtil.checkPermission(activity, sPerms)) {
                    Utils.deleteCalendarEvent(activity, sTitle);
                    Utils.addCalendarEvent(activity, sTitle, sMsg, date.getTime());
                } else {
                    // Without permission, the request is made and no event is written on this
                    // save.
                    mPermissionUtil.reqPermission(activity, sPerms);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
