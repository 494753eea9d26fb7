/*
 * Bottom-sheet dialog that collects a residential community name and passes it to a callback once
 * a province and city have been chosen on the hosting activity. The constructor subscribes to the
 * application's location results and either queues an immediate refresh or starts locating. Each
 * refresh turns the location's POI names into spinner entries, and each entry's callback writes
 * its name into the text field. The first POI fills the field when it is empty, whether view setup
 * or list building finishes last. Cancel, or a confirm that passes validation, dismisses the sheet
 * and stops the location service.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaCityBean;
import cn.valririo.bean.JiaLocationBean;
import cn.valririo.bean.KeyValueBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.EmptyUtils;
import cn.valririo.util.UmengAppUtil;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.get_net_customer.CommunityExplodeMarketingActivity;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class JiaAddCommunityDialog extends ActionSheetUtils implements View.OnClickListener {

    private CallBack callBack;
    private Activity activity;
    private DialogViewHolder holder;
    private SpinnerDialogManager mSpinnerDlg; // 弹出下拉栏
    /**
     * Stays null until a location bean with a non-null POI list has been seen; the spinner click
     * checks for null before opening.
     */
    private List<KeyValueBean<String, CallBack>> mSpinnerList; // 数据源
    private JiaLocationBean mLocationBean;   // 当前位置

    /**
     * Field initializers for mLocationHandler and mMyLocationListener run before this body, so
     * both exist here. When a location is already available the refresh is only queued, so it runs
     * after construction and after the synchronous initLocationList call below, building the list
     * a second time from whatever bean is current then.
     */
    public JiaAddCommunityDialog(CallBack<String> callBack) {
        this.callBack = callBack;
        mSpinnerDlg = new SpinnerDialogManager();

        MyApplication.getInstance().setLocationResultListener(mMyLocationListener);

        if (MyApplication.getInstance().getLocationStatus()) {
            mLocationHandler.sendEmptyMessage(0);
        } else {
            MyApplication.getInstance().startLocation(0);
        }

        // Read right after locating starts, so this can be an earlier bean; MyLocationListener
        // replaces it when a new result arrives.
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
                List<String> strList = mLocationBean.getPoi();
                // Only an empty field is filled, so text already typed or set by an earlier
                // refresh is kept.
                if (strList != null && strList.size() > 0) {
                    if (holder != null && holder.edt_community.getText().toString().isEmpty()) {
                        holder.edt_community.setText(strList.get(0));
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
        holder.edt_community.setOnClickListener(this);
        holder.edt_locationlist.setOnClickListener(this);
        holder.txt_select_provincecity.setOnClickListener(this);
        holder.txt_province.setOnClickListener(this);
        holder.txt_city.setOnClickListener(this);
        holder.img_arraw.setOnClickListener(this);
        holder.layout_provincecity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss(dialog);
                MyApplication.getInstance().StopLocationService();
                break;
            case R.id.tv_confirm:
                // When validation fails, noError has already shown a toast and the sheet stays
                // open; with a null callBack the sheet also stays open.
                if (noError()) {
                    if (callBack != null) {
                        UmengAppUtil.AddNewHouse(activity);
                        // Only the community text is passed; the province and city stay on the
                        // activity, where noError reads them.
                        callBack.execute(StringUtils.getString(holder.edt_community));
                        dismiss(dialog);
                        MyApplication.getInstance().StopLocationService();
                    }
                }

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
            case R.id.img_arraw:
            case R.id.layout_provincecity:
            case R.id.txt_city:
            case R.id.txt_province:
            case R.id.txt_select_provincecity:
                // Every province/city view, including the arrow and the wrapping layout, opens the
                // same city selection screen.
                IntentUtil.getInstance().toJiaSelectCityActivity(activity,false);
                break;
        }
    }


    /**
     * Spinner action for one POI index. The index is looked up in mLocationBean's list when the
     * entry is picked, not when it was built; for example, entry 2 writes the third name of the
     * current bean.
     */
    class LocationSpinnerCallBack extends CallBack {
        public int mPos;

        public LocationSpinnerCallBack(int pos) {
            mPos = pos;
        }

        @Override
        public void execute() {
            List<String> strList = mLocationBean.getPoi();
            holder.edt_community.setText(strList.get(mPos));
        }
    }

    // 选择城市
    public void setProinceCity(JiaCityBean province, JiaCityBean city) {
        holder.txt_select_provincecity.setVisibility(View.GONE);
        holder.layout_provincecity.setVisibility(View.VISIBLE);
        holder.txt_province.setText(province.name);
        holder.txt_city.setText(city.name);
    }

    // 获取当前地址POI列表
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
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so
     * queued refreshes run there. Each message rebuilds the list and then stops the location
     * service.
     */
    private Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initLocationList();
            MyApplication.getInstance().StopLocationService();
        }
    };

    /**
     * Takes one result, hands the refresh to mLocationHandler and then unregisters itself, so
     * later results are ignored.
     */
    private class MyLocationListener implements MyApplication.LocationListener {
        @Override
        public void onLocationResult(JiaLocationBean bean) {
            mLocationBean = bean;
            mLocationHandler.sendEmptyMessage(0);
            MyApplication.getInstance().setLocationResultListener(null); // 释放
        }
    }


    /**
     * Initialized before the constructor body runs, and the constructor registers it.
     */
    private MyLocationListener mMyLocationListener = new MyLocationListener();

    /**
     * Filled by ViewUtils.viewInject from the inflated layout inside initDialogView.
     */
    private class DialogViewHolder implements UnMixable {

        ImageView edt_locationlist;
        EditText edt_community;

        TextView tv_confirm;
        ImageView tv_cancel;
        TextView txt_select_provincecity, txt_province, txt_city;
        ImageView img_arraw;
        LinearLayout layout_provincecity;
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_addcommunity_dialog;
    }


    /**
     * Assumes the hosting activity is a CommunityExplodeMarketingActivity; any other activity
     * makes this cast throw ClassCastException. Province and city are checked before the name, so
     * only the first missing item is reported.
     */
    private boolean noError() {
        CommunityExplodeMarketingActivity activity = (CommunityExplodeMarketingActivity) this.activity;
        if (activity.serverProvince==null || activity.serverCity==null){
            ToastUtil.showMessage("还没选择省市");
            return false;
        }
        if (EmptyUtils.isEmpty(StringUtils.getString(holder.edt_community))) {
            ToastUtil.showMessage("请填写小区名称");
            return false;
        }

        return true;
    }

}
