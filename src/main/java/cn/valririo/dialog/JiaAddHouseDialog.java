/*
 * Bottom-sheet dialog that collects a community name, building number and room counts for a house
 * and returns them to a callback as one comma-separated string. The constructor listens for a
 * location result, POI names become spinner entries, and the first POI fills an empty community
 * field. When an existing house bean is given, its room counts seed the defaults, and its
 * community and building (with a suffix) prefill the fields. In that case spinner picks no longer
 * change the community. Room counts are edited through a number picker that rewrites the structure
 * label.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.bean.JiaLocationBean;
import cn.valririo.bean.KeyValueBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.util.EmptyUtils;
import cn.valririo.util.NumberPickDialogUtil;
import cn.valririo.util.UmengAppUtil;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class JiaAddHouseDialog extends ActionSheetUtils implements View.OnClickListener {

    private CallBack callBack;
    private Activity activity;
    private DialogViewHolder holder;
    private SpinnerDialogManager mSpinnerDlg; // 弹出下拉栏
    private List<KeyValueBean<String, CallBack>> mSpinnerList; // 数据源
    private JiaLocationBean mLocationBean;   // 当前位置
    private MJHouseBean mHouseBean;   // 已有的住宅信息

    private boolean bSetedHouseStruct = false;
    /**
     * The defaults 2, 2 and 1 give the label 2室2厅1卫 until the constructor or the number picker
     * changes them.
     */
    private int bedroomCount = 2;  // 室
    private int livingRoomCount = 2;  // 厅
    private int bathroomCount = 1;  // 卫

    /**
     * houseBean may be null for a blank form. When it is present, its beddingRooms, livingRooms
     * and washingRooms replace the defaults before the views exist, so the first label already
     * shows them.
     */
    public JiaAddHouseDialog(CallBack<String> callBack, MJHouseBean houseBean) {
        this.callBack = callBack;
        this.mHouseBean = houseBean;

        if (mHouseBean != null) {
            bedroomCount = mHouseBean.beddingRooms;  // 室
            livingRoomCount = mHouseBean.livingRooms;  // 厅
            bathroomCount = mHouseBean.washingRooms;  // 卫
        }

        mSpinnerDlg = new SpinnerDialogManager();

        MyApplication.getInstance().setLocationResultListener(mMyLocationListener);

        // A ready location only queues a refresh on the handler; it runs after this constructor
        // and rebuilds the list a second time.
        if (MyApplication.getInstance().getLocationStatus()) {
            mLocationHandler.sendEmptyMessage(0);
        } else {
            MyApplication.getInstance().startLocation(0);
        }

        mLocationBean = MyApplication.getInstance().getLocationBean();

        initLocationList();
    }

    @Override
    protected ViewInitHandler initDialogView(final Activity activity, final Dialog dialog, final View layout) {
        this.activity = activity;
        return new ViewInitHandler() {
            @Override
            public void execute() {
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);

                // 默认
                String struct = String.format("%d室%d厅%d卫", bedroomCount, livingRoomCount, bathroomCount);
                holder.edt_housestruct.setText(struct);

                // The POI prefill runs first, so an existing house's village below overwrites it.
                List<String> strList = mLocationBean.getPoi();
                if (strList != null && strList.size() > 0) {
                    if (holder != null && holder.edt_community.getText().toString().isEmpty()) {
                        holder.edt_community.setText(strList.get(0));
                    }
                }

                if (mHouseBean != null) {
                    if (mHouseBean.village != null) {
                        holder.edt_community.setText(mHouseBean.village);
                    }

                    if (mHouseBean.buildingNo != null) {
                        // The existing building number gets a suffix appended; for example, 5
                        // becomes 5_复制.
                        String building = mHouseBean.buildingNo + "_复制";
                        holder.edt_building.setText(building);
                    }
                }

                setUpListener();
            }
        };
    }

    @Override
    public void initActionSheetLocation(Dialog dialog) {
        dialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
    }

    private void setUpListener() {
        holder.tv_cancel.setOnClickListener(this);
        holder.tv_confirm.setOnClickListener(this);
        holder.edt_housestruct.setOnClickListener(this);
        holder.edt_community.setOnClickListener(this);
        holder.edt_locationlist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss(dialog);
                MyApplication.getInstance().StopLocationService();
                break;
            case R.id.tv_confirm:
                // Nothing happens when hasError reports a problem or no callback is set; the sheet
                // stays open.
                if (!hasError() && callBack != null) {
                    UmengAppUtil.AddNewHouse(activity);
                    // Five fields in fixed order: community, building, bedrooms, living rooms,
                    // bathrooms. For example, "Green Court", "5" and counts 3, 2, 1 give "Green
                    // Court,5,3,2,1". Neither text is escaped, so a comma typed into either one
                    // changes how many fields a comma split yields.
                    String struct = StringUtils.getString(holder.edt_community) + ","
                            + StringUtils.getString(holder.edt_building) + ","
                            + String.valueOf(bedroomCount) + ","
                            + String.valueOf(livingRoomCount) + ","
                            + String.valueOf(bathroomCount);
                    callBack.execute(struct);
                    dismiss(dialog);
                    MyApplication.getInstance().StopLocationService();
                }

                break;
            case R.id.edt_housestruct:
                showNumberDialog();
                break;
            case R.id.edt_locationlist:
                // The keyboard is hidden before the popup opens; while mSpinnerList is still null
                // the tap does nothing more.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holder.edt_locationlist.getWindowToken(), 0); // 强制隐藏键盘
                if (mSpinnerList != null) {
                    mSpinnerDlg.show(activity, holder.edt_locationlist, mSpinnerList, -1, -1, R.drawable.pop_list_bg);
                }
                break;
            case R.id.edt_community:
                // Tapping the name field detaches this dialog from location results, so a later
                // result no longer replaces mLocationBean or rebuilds the list.
                MyApplication.getInstance().setLocationResultListener(null);
                break;
        }
    }

    /**
     * Spinner action for one POI index, resolved against the current mLocationBean when picked. It
     * is ignored when an existing house was given, so a pick cannot replace that house's village.
     */
    class LocationSpinnerCallBack extends CallBack {
        public int mPos;

        public LocationSpinnerCallBack(int pos) {
            mPos = pos;
        }

        @Override
        public void execute() {
            List<String> strList = mLocationBean.getPoi();

            if (mHouseBean == null) {
                holder.edt_community.setText(strList.get(mPos));
            }
        }
    }

    /**
     * With a null POI list this returns early and keeps any earlier list. Otherwise it builds one
     * entry per name, whose index is that name's position, and fills an empty community field with
     * the first name once the views exist.
     */
    private void initLocationList() {
        List<String> strList = mLocationBean.getPoi();
        if (strList == null) {
            return;
        }

        mSpinnerList = new ArrayList<KeyValueBean<String, CallBack>>(strList.size());
        for (int i = 0; i < strList.size(); i++) {
            String item = strList.get(i);
            LocationSpinnerCallBack pickCallback = new LocationSpinnerCallBack(i);
            mSpinnerList.add(new KeyValueBean<String, CallBack>(item, pickCallback));
        }

        if (strList.size() > 0 && holder != null) {
            if (holder.edt_community.getText().toString().isEmpty()) {
                holder.edt_community.setText(strList.get(0));
            }
        }
    }

    /**
     * Bound to the constructing thread's Looper; each message rebuilds the spinner list from the
     * current bean and then stops the location service.
     */
    private Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initLocationList();
            MyApplication.getInstance().StopLocationService();
        }
    };

    /**
     * Takes one result, stores it, queues the refresh and unregisters itself, so later results are
     * ignored.
     */
    private class MyLocationListener implements MyApplication.LocationListener {
        @Override
        public void onLocationResult(JiaLocationBean bean) {
            mLocationBean = bean;
            mLocationHandler.sendEmptyMessage(0);
            MyApplication.getInstance().setLocationResultListener(null); // 释放
        }
    }


    private MyLocationListener mMyLocationListener = new MyLocationListener();

    /**
     * Filled by ViewUtils.viewInject from the inflated layout inside initDialogView.
     */
    private class DialogViewHolder implements UnMixable {

        ImageView edt_locationlist;
        EditText edt_community;
        EditText edt_building;
        TextView edt_housestruct;

        TextView tv_confirm;
        TextView tv_cancel;
        View view_outside;
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_addhouse_dialog;
    }


    /**
     * Returns true after a toast for the first empty field, checking community, building and
     * structure in that order; false lets confirm proceed.
     */
    private boolean hasError() {
        if (EmptyUtils.isEmpty(StringUtils.getString(holder.edt_community))) {
            ToastUtil.showMessage("请填写小区名称");
            return true;
        }

        if (EmptyUtils.isEmpty(StringUtils.getString(holder.edt_building))) {
            ToastUtil.showMessage("请填写楼栋号");
            return true;
        }

        if (EmptyUtils.isEmpty(StringUtils.getString(holder.edt_housestruct))) {
            ToastUtil.showMessage("请填写房屋结构信息");
            return true;
        }

        return false;
    }

    private void showNumberDialog() {
        // The picker is seeded with the current counts, so it opens on the values the label shows.
        NumberPickDialogUtil dialogUtil = new NumberPickDialogUtil(activity, bedroomCount, livingRoomCount, bathroomCount);
        dialogUtil.createNumberPicKDialog();

        dialogUtil.setDlgListener(new NumberPickDialogUtil.DialogReturn() {
            @Override
            public void onDialogCompleted(boolean bIsConfirmed) {
                // A cancelled picker leaves the counts and label unchanged. On confirm, positions
                // 1, 2 and 3 map to bedrooms, living rooms and bathrooms, and these counts are
                // what the confirm string will carry.
                if (bIsConfirmed) {
                    bSetedHouseStruct = true;

                    bedroomCount = dialogUtil.GetNumViewVal(1);  // 室
                    livingRoomCount = dialogUtil.GetNumViewVal(2);  // 厅
                    bathroomCount = dialogUtil.GetNumViewVal(3);  // 卫

                    String struct = String.format("%d室%d厅%d卫", bedroomCount, livingRoomCount, bathroomCount);
                    holder.edt_housestruct.setText(struct);
                }
            }
        });

    }

}
