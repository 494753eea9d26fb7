/*
 * Shows the user's current measured house and four feature tiles: layout, hydroelectric, budget
 * and material calculation. Each tile is locked behind a VIP check that example houses bypass. On
 * creation it registers a local broadcast receiver, sets the tile lock flags and asks MJSdk for
 * the house list. The house id (the one stored in SPUtil under houseId, else the first house's)
 * goes to getHouseBaseInfo, which fills houseBean and houseModuleList. The MJSdk callbacks parse
 * their JSON replies and post Messages to mHandler, whose handleMessage does the view updates,
 * toasts and dialogs; most user actions need houseBean to be non-null.
 */
package cn.valririo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaHouseModuleBean;
import cn.valririo.bean.MJ6FeeLayoutBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.SPSurveyDesignVersionUtil;
import cn.valririo.common.SPUtil;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaPayFeeLayoutDialog;
import cn.valririo.listener.OnHomeItemListener;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.GSONUtil;
import cn.valririo.util.UmengAppUtil;
import cn.valririo.widget.MJ6HomeItemLayoutVIew;
import cn.valririo.widget.MJ6HomeItemVIew;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;
import com.jalreza.utils.ToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and home item listener. onClick handles taps on the tiles and
 * the house-switch buttons; onHomeItemClick handles popup items of the layout and hydroelectric
 * tiles.
 */
public class MJ6LegacyBimFragment extends MJListOnHomeFragment implements View.OnClickListener,OnHomeItemListener {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs after this, so the holder is bound, the receiver is registered and the
        // house query starts once per onActivityCreated.
        super.onActivityCreated(savedInstanceState);
        LogUtil.trace("传统BIM营销");
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            LogUtil.trace("onStart()");
            showHouse();
        }
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.mj6_legacy_bim_fragment;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver that initViewDisplay registered, pairing one unregister with each
        // registration.
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
    }
    /**
     * init ViewHolder
     *
     * @return unMixable
     */
    protected UnMixable initViewHolder() {
        return viewHolder;
    }

    /**
     * Created in initViewDisplay and kept so that onDestroy unregisters the same instance.
     */
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Holder returned by initViewHolder, which is the same object as viewHolder here.
     */
    protected UnMixable unMixable;

    /**
     * Order matters here: the views are injected into the holder before initViewDisplay and
     * initListener read its fields.
     */
    private void initView() {
        unMixable = initViewHolder();
        ViewUtils.getInstance().viewInject(activity, unMixable);
        initViewDisplay();
        initListener();
    }

    /**
     * Registers the receiver for house selection and for the pay success and pay fail actions,
     * sets the tile lock flags, then starts the asynchronous house query.
     */
    protected void initViewDisplay() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_selected_house_data");
        intentFilter.addAction("action_wx_pay_succeed");
        intentFilter.addAction("action_wx_pay_fail");
        LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, intentFilter);

        initHomeView();
        getHouse();
    }

    /**
     * Sets the popup labels and each tile's no-VIP flag. A tile is unlocked when the user is VIP
     * and has that feature, or when the house is an example house; otherwise all four are locked.
     * This runs before getHouse's callback sets houseBean, so isExampleHouse is false unless
     * houseBean is already set.
     */
    private void initHomeView() {
        viewHolder.view_layout.setPopName("布局模型","布局图纸");
        viewHolder.view_hydroelectric.setPopName("水电清单");
        // An example house is one whose getExampleHouse value is non-null and non-empty; onClick
        // uses the same test.
        boolean isExampleHouse =  houseBean != null && houseBean.getExampleHouse() != null && !houseBean.getExampleHouse().isEmpty();
        // By precedence this reads as (getVip non-null and isVip) or isExampleHouse.
        if(AccountManager.getInstance().getUser().getVip() != null && AccountManager.getInstance().getUser().getVip().isVip() || isExampleHouse){
            if(AccountManager.getInstance().getUser().getVip().isBudget() || isExampleHouse)
                viewHolder.view_budget.setIsNoVip(false);
            else
                viewHolder.view_budget.setIsNoVip(true);
            if(AccountManager.getInstance().getUser().getVip().isDesignLayout() || isExampleHouse)
                viewHolder.view_layout.setIsNoVip(false);
            else
                viewHolder.view_layout.setIsNoVip(true);
            if(AccountManager.getInstance().getUser().getVip().isHydropower() || isExampleHouse)
                viewHolder.view_hydroelectric.setIsNoVip(false);
            else
                viewHolder.view_hydroelectric.setIsNoVip(true);
            if(AccountManager.getInstance().getUser().getVip().isCalculageAmount() || isExampleHouse)
                viewHolder.view_material_calculate.setIsNoVip(false);
            else
                viewHolder.view_material_calculate.setIsNoVip(true);
        }else{
            viewHolder.view_budget.setIsNoVip(true);
            viewHolder.view_layout.setIsNoVip(true);
            viewHolder.view_hydroelectric.setIsNoVip(true);
            viewHolder.view_material_calculate.setIsNoVip(true);
        }
    }

    protected void initListener() {
        // The layout and hydroelectric tiles get both listeners, so they report to onClick and to
        // onHomeItemClick. The budget and material tiles report only to onClick.
        viewHolder.switchHouseType.setOnClickListener(this);
        viewHolder.no_house_to1.setOnClickListener(this);
        viewHolder.no_house_to2.setOnClickListener(this);
        viewHolder.no_house_to3.setOnClickListener(this);
        viewHolder.view_layout.setOnHomeItemListener(this);
        viewHolder.view_hydroelectric.setOnHomeItemListener(this);
        viewHolder.view_layout.setOnClickListener(this);
        viewHolder.view_hydroelectric.setOnClickListener(this);
        viewHolder.view_budget.setOnClickListener(this);
        viewHolder.view_material_calculate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a house the four feature tiles only show a toast; the switch-house and
        // empty-state buttons still go through to the switch below.
        if(houseBean == null) {
            if (v.getId() == R.id.view_layout || v.getId() == R.id.view_hydroelectric ||
                    v.getId() == R.id.view_budget|| v.getId() == R.id.view_material_calculate) {
                ToastUtil.showMessage("请先选择一套量房");
                return;
            }
        }
        // Example houses skip the VIP gate in every feature case below. Other users send the
        // purchase screen the mj_wd source when getVip is null or isVip is false.
        boolean isExampleHouse = houseBean != null && houseBean.getExampleHouse() != null && !houseBean.getExampleHouse().isEmpty();
        switch (v.getId()) {
            case R.id.view_material_calculate:{
                if(!isExampleHouse && (AccountManager.getInstance().getUser().getVip() == null || !AccountManager.getInstance().getUser().getVip().isVip())){
                    IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity,"mj_wd");
                    return;
                }
                UmengAppUtil.materialsalculate(activity);
                IntentUtil.getInstance().toJiaMaterialCalculateActivity(activity, houseBean);
                break;
            }
            case R.id.no_house_to1:
            case R.id.no_house_to2:
            case R.id.no_house_to3:
            // All four ids share one action, opening the MJ6 house list to switch houses.
            case R.id.switchHouseType: {
                IntentUtil.getInstance().toMainMyHouseListActivityOfMJ6(activity,null, "切换户型",MJ6HouseListActivity.SELECTED_TO_EVENT_RESULT);
                break;
            }
            case R.id.view_budget :{
                if(!isExampleHouse && (AccountManager.getInstance().getUser().getVip() == null || !AccountManager.getInstance().getUser().getVip().isVip())){
                    IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity,"mj_wd");
                    return;
                }
                UmengAppUtil.budget(activity);
                // Chooses the budget screen in order: hasQuotationR opens toJiaBaoJiaInfoActivity,
                // else hasDemandR opens toJiaBaoJiaActivity, else toJiaNeedReportByRoomActivity.
                if (houseBean.hasQuotationR)
                    IntentUtil.getInstance().toJiaBaoJiaInfoActivity(activity, houseBean);
                else {
                    if (houseBean.hasDemandR)
                        IntentUtil.getInstance().toJiaBaoJiaActivity(activity, houseBean, false);
                    else {
                        IntentUtil.getInstance().toJiaNeedReportByRoomActivity(activity, houseBean);
                    }
                }
                break;
            }
            case R.id.view_hydroelectric: {
                if(!isExampleHouse && (AccountManager.getInstance().getUser().getVip() == null || !AccountManager.getInstance().getUser().getVip().isVip())){
                    IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity,"mj_wd");
                    return;
                }
                UmengAppUtil.circuit(activity);
                // The plugin does not open here. The version check reply goes to
                // VERSION_AGREED_FOR_HYDROELECTRIC, then to getCircuitLayoutState, and only then
                // to openHydroelectricPage.
                versionAgreedForHydroelectric();
                break;
            }
            case R.id.view_layout: {
                if(!isExampleHouse && (AccountManager.getInstance().getUser().getVip() == null || !AccountManager.getInstance().getUser().getVip().isVip())){
                    IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity,"mj_wd");
                    return;
                }
                UmengAppUtil.intelligenceLayout(activity);
                // The editor opens only after versionAgreedForEditDesign's reply reaches the
                // VERSION_AGREED_FOR_EDIT_DESIGN handler case.
                versionAgreedForEditDesign();
                break;
            }
        }
    }

    /**
     * Modules of the current house, parsed from the files string in getHouseBaseInfo; null until
     * that reply arrives, and kept as is when a reply has no files.
     */
    private List<JiaHouseModuleBean> houseModuleList = null;

    @Override
    public void onHomeItemClick(View v, View menucItem) {
        if (v == viewHolder.view_layout) {
            if (houseBean == null) {
                ToastUtil.showMessage("请先选择一套量房");
                return;
            }
            // Both layout items need the id of the module tagged HOUSE_DESIGN. The first match
            // wins; a null list or no match stops with a toast.
            String houseDesignId = "";
            if (houseModuleList != null) {
                for (int i = 0; i < houseModuleList.size(); i++) {
                    if (TextUtils.equals(houseModuleList.get(i).tag, "HOUSE_DESIGN")) {
                        houseDesignId = houseModuleList.get(i)._id;
                        break;
                    }
                }
            }
           if(TextUtils.isEmpty(houseDesignId)){
               ToastUtil.showMessage("您还没有布局");
               return;
           }
            switch (menucItem.getId()) {
                case R.id.txt_item_1:
                    // Opens the bird view preview. Only a -1200 reply does anything here: it is
                    // posted as OPEN_SOS_HELP_WHAT. Other codes are only logged.
                    MJSdk.previewDesignBirdViewWithHouseId(activity, houseBean._id, "_id", houseDesignId, new MJSdk.CallBackToAppListener() {
                        @Override
                        public void onEvent(String s) {
                            LogUtil.trace("onHomeItemClick onEvent= " + s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int errorCode = jsonObject.optInt("errorCode");
                                if (errorCode == -1200) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = OPEN_SOS_HELP_WHAT;
                                    Bundle bundle = new Bundle();
                                    JSONObject result = jsonObject.optJSONObject("result");
                                    bundle.putString("url", result.optString("url"));
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case R.id.txt_item_2:
                    IntentUtil.getInstance().toJiaDrawingActivity(activity,houseBean,houseDesignId, 4);

                    break;
                // Pay state picks the action. 0 opens the pay dialog with payPercent 1.0; 1 (set
                // by the pay success broadcast) runs sync; any other value, such as 2 after a
                // failed payment, asks whether to pay again and reopens the pay dialog on confirm.
                case R.id.fee_layout:
                    if (houseBean.getPayState() == 0) {
                        payDialog(houseBean._id, 1.0);
                    }else if(houseBean.getPayState() == 1){
                        sync();
                    } else {
                        JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
                            @Override
                            public void execute() {
                                super.execute();
                                payDialog(houseBean._id, 1.0);
                            }
                        }, "支付失败，您可以选择继续支付。", true);
                        dialog.createAndShowDialog(activity);
                        dialog.setConfirmText("支付");
                    }
                    break;

            }
        } else if (v == viewHolder.view_hydroelectric) {
            // The hydroelectric tile needs a house too; only its txt_item_1 is handled, opening
            // the detailed list screen.
            if (houseBean == null) {
                ToastUtil.showMessage("请先选择一套量房");
                return;
            }
            switch (menucItem.getId()) {
                case R.id.txt_item_1:
                    UmengAppUtil.circuitList(activity);
                    IntentUtil.getInstance().toJiaHydroelectricDetailedListActivity(activity, houseBean);
                    break;
            }
        }
    }

    /**
     * Syncs the house files before the fee layout opens. Code 0 posts OPEN_FEE_LAYOUT_VIEW so
     * getLayoutFile runs next, a positive code posts FAIL_WHAT with the server message, and
     * negative codes post nothing.
     */
    private void sync() {
        MJSdk.singleSyncHouseFileData(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                        int errorCode = jsonObject.optInt("errorCode");
                        if (errorCode == 0) {
                            mHandler.sendEmptyMessage(OPEN_FEE_LAYOUT_VIEW);
                        } else {
                            if (errorCode > 0) {
                                String errorMessage = jsonObject.optString("errorMessage");
                                 Message msg = mHandler.obtainMessage();
                                msg.what = FAIL_WHAT;
                                Bundle bundle = new Bundle();
                                bundle.putString("message", errorMessage);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拉详情文件
     */
    private void getLayoutFile() {
        // Uses the same files query as getHouseBaseInfo, but reads files as a JSON array of
        // MJ6FeeLayoutBean. Entries whose layoutType is capacity open the editor with that entry's
        // _id as the design id. A nonzero code posts FAIL_WHAT.
        MJSdk.startQueryHouseFiles(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errorCode = jsonObject.optInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        JSONArray files = result.optJSONArray("files");
                        files.toString();
                        // Stays false unless a capacity entry is found, in which case the toast
                        // below is skipped.
                        boolean isDrawing = false;
                        List<MJ6FeeLayoutBean> list = com.alibaba.fastjson.JSONObject.parseArray(files.toString(), MJ6FeeLayoutBean.class);
                        // There is no break, so every capacity entry calls
                        // editDesignViewWithHouseId and sets isDrawing.
                        for(MJ6FeeLayoutBean layout:list){
                            if("capacity".equals(layout.layoutType)){
                                editDesignViewWithHouseId(houseBean._id,layout._id,false);
                                isDrawing = true;
                            }
                        }
                       if(!isDrawing){
                           ToastUtil.showMessage("布局文件还未生成，过一会儿在来点击！");
                       }
                    }else {
                        String errorMessage = jsonObject.optString("errorMessage");
                        Message msg = mHandler.obtainMessage();
                        msg.what = FAIL_WHAT;
                        Bundle bundle = new Bundle();
                        bundle.putString("message", errorMessage);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void getHouse() {
        // Loads the user's house list. With a stored houseId that id is used; otherwise the first
        // house becomes houseBean and its id is stored. Either way getHouseBaseInfo fetches the
        // details. A missing or empty houses array only refreshes the view, and a nonzero
        // errorCode does nothing.
        MJSdk.queryMyHouseList(new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("errorCode") == 0) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        JSONArray houses = result.optJSONArray("houses");
                        if (houses != null) {
                            List<MJHouseBean> houseList = GSONUtil.fromJson(houses.toString(), new TypeToken<List<MJHouseBean>>() {
                            }.getType());
                            if (houseList.size() > 0) {
                                // Example: stored houseId empty and houses [A, B] gives houseBean
                                // = A, SP houseId = A._id, then getHouseBaseInfo(A._id). With a
                                // stored id, houseBean is left for getHouseBaseInfo to set.
                                String houseId = SPUtil.getInstance(activity).getSP("houseId");
                                if (TextUtils.isEmpty(houseId)) {
                                    houseBean = houseList.get(0);
                                    houseId = houseBean._id;
                                    SPUtil.getInstance(activity).setSP("houseId", houseBean._id);
                                }
                                getHouseBaseInfo(houseId);
                            } else {
                                // EVENT_UPDATE_LIST refreshes the view, which then shows the
                                // no-house state if houseBean is still null.
                                mHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
                            }
                        } else {
                            mHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Raw JSON of the last info object, kept before it is parsed into houseBean.
     */
    private String sHouseBaseInfo;

    /**
     * Fetches one house's info and module files. A present info object replaces houseBean, and a
     * non-empty files string replaces houseModuleList; then the view refreshes. A null result
     * returns with nothing posted, and a nonzero code posts FAIL_WHAT.
     */
    private void getHouseBaseInfo(String houseId) {
        MJSdk.startQueryHouseFiles(houseId, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                LogUtil.trace("startQueryHouseFiles onEvent= " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errorCode = jsonObject.optInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        if (result == null) return;
                        JSONObject info = result.optJSONObject("info");
                        if (info != null) {
                            sHouseBaseInfo = info.toString();
                            houseBean = com.alibaba.fastjson.JSONObject.parseObject(sHouseBaseInfo, MJHouseBean.class);
                        }
                        // optString gives an empty string when files is absent, so houseModuleList
                        // then keeps its previous value.
                        String files = result.optString("files");
                        if (!TextUtils.isEmpty(files)) {
                            houseModuleList = com.alibaba.fastjson.JSONObject.parseArray(files, JiaHouseModuleBean.class);
                        }
                        // EVENT_UPDATE_LIST redraws the house header on the handler's thread.
                        mHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
                    } else {
                        String errorMessage = jsonObject.optString("errorMessage");
                        Message msg = mHandler.obtainMessage();
                        msg.what = FAIL_WHAT;
                        Bundle bundle = new Bundle();
                        bundle.putString("message", errorMessage);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the house header when houseBean is set, otherwise the empty-state layout. The name is
     * village, followed by a space and buildingNo when that is non-empty.
     */
    private void showHouse() {
        if (houseBean != null) {
            viewHolder.layout_house_info.setVisibility(View.VISIBLE);
            viewHolder.no_house.setVisibility(View.GONE);
            viewHolder.txt_house_name.setText(houseBean.village);
            if (!TextUtils.isEmpty(houseBean.buildingNo))
                viewHolder.txt_house_name.append(" " + houseBean.buildingNo);
            // Switch the thumbnail URL to https
            String url = houseBean.thumbUrl;
            String str = url.substring(0, 5);
            if (!str.equals("https")) {
                StringBuilder stringBuilder = new StringBuilder(url);
                stringBuilder.insert(4, "s");
                url = stringBuilder.toString();
            }
            // A fixed size suffix is appended to the thumbnail URL, and jia_hosue_deflaut is the
            // fallback image.
            ViewUtils.getInstance().setContent(viewHolder.img_floor_plan, url + "234/182/185386/F5F5F5",
                    R.drawable.jia_hosue_deflaut, false, false);
            viewHolder.txt_house_time.setText(houseBean.createdAt);
        } else {
            viewHolder.layout_house_info.setVisibility(View.GONE);
            viewHolder.no_house.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built with the fragment using the no-argument Handler constructor, so it runs on the looper
     * of the thread that created the fragment; SDK replies reach the views only through it.
     */
    MyHandler mHandler = new MyHandler();

    /**
     * what codes for mHandler. EVENT_UPDATE_LIST is 0, which is the what of a newly obtained
     * Message, so a post that sets no what refreshes the house view.
     */
    public final int FAIL_WHAT = 21;
    private final int EVENT_UPDATE_LIST = 0;
    private final int VERSION_AGREED_FOR_EDIT_DESIGN = 1;
    private final int OPEN_SOS_HELP_WHAT = 2;
    private final int VERSION_AGREED_FOR_HYDROELECTRIC = 3;
    private final int OPEN_SETTING_WHAT = 4;
    private final int OPEN_FEE_LAYOUT_VIEW = 5;
    private final int GET_CIRCUIT_LAYOUT_STATE_WHAT = 6;

    /**
     * Dispatches on msg.what; each case reads the Bundle keys its poster set.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_UPDATE_LIST:
                    showHouse();
                    break;
                case FAIL_WHAT: {
                    hideProgressDialog();
                    // Every FAIL_WHAT poster in this class sets a message key, which may be an
                    // empty string.
                    String errorMessage = msg.getData().getString("message");
                    ToastUtil.showMessage(errorMessage);
                    break;
                }
                case OPEN_FEE_LAYOUT_VIEW: {
                    getLayoutFile();
                    break;
                }
                case VERSION_AGREED_FOR_EDIT_DESIGN: {
                    // A reply without versionAgreed was defaulted to true, which opens the editor
                    // directly. When it is false, the merge dialog appears only if surveyVersion
                    // differs from the value stored under surveyDesignVersion_ plus the house id.
                    final boolean versionAgreed = msg.getData().getBoolean("versionAgreed");
                    final int surveyVersion = msg.getData().getInt("surveyVertion");
                    if (!versionAgreed) {
                        if (surveyVersion != SPSurveyDesignVersionUtil.getInstance(activity).getSP("surveyDesignVersion_" + houseBean._id)) {
                            // Both choices store the new version first, so the same survey version
                            // does not prompt again. execute() opens with merge true and
                            // execute(int) with merge false.
                            JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
                                @Override
                                public void execute(int what) {
                                    SPSurveyDesignVersionUtil.getInstance(activity).setSP("surveyDesignVersion_" + houseBean._id, surveyVersion);
                                    editDesignViewWithHouseId(houseBean._id, "HOUSE_DESIGN", false);
                                }

                                @Override
                                public void execute() {
                                    SPSurveyDesignVersionUtil.getInstance(activity).setSP("surveyDesignVersion_" + houseBean._id, surveyVersion);
                                    editDesignViewWithHouseId(houseBean._id, "HOUSE_DESIGN", true);
                                }
                            }, "由于您修改了量尺数据，是否要将修改后的量尺数据合并？如果合并您的布局数据及水电数据将被清空，确定要合并吗？", true);
                            dialog.createAndShowDialog(activity);
                        } else
                            editDesignViewWithHouseId(houseBean._id, "HOUSE_DESIGN", false);
                    } else
                        editDesignViewWithHouseId(houseBean._id, "HOUSE_DESIGN", false);
                    break;
                }
                case OPEN_SOS_HELP_WHAT:
                    // Opens the help page; the url that the posters put in the Bundle is not read
                    // here.
                    IntentUtil.getInstance().toJiaSosHelpActivitys(activity, "http://help.example/files/tutorial/video_mjzx.html");
                    break;
                case VERSION_AGREED_FOR_HYDROELECTRIC: {
                    // Same version test as the edit design case, but each outcome continues with
                    // getCircuitLayoutState; merge is true only from execute().
                    final boolean versionAgreed = msg.getData().getBoolean("versionAgreed");
                    final int surveyVersion = msg.getData().getInt("surveyVertion");
                    if (!versionAgreed) {
                        if (surveyVersion != SPSurveyDesignVersionUtil.getInstance(activity).getSP("surveyDesignVersion_" + houseBean._id)) {
                            JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
                                @Override
                                public void execute(int what) {
                                    SPSurveyDesignVersionUtil.getInstance(activity).setSP("surveyDesignVersion_" + houseBean._id, surveyVersion);
                                    getCircuitLayoutState(false);
                                }

                                @Override
                                public void execute() {
                                    SPSurveyDesignVersionUtil.getInstance(activity).setSP("surveyDesignVersion_" + houseBean._id, surveyVersion);
                                    getCircuitLayoutState(true);
                                }
                            }, "由于您修改了量尺数据，是否将修改后的量尺数据合并？如果合并您的布局数据及水电数据将被清空，确定要合并吗？", true);
                            dialog.createAndShowDialog(activity);
                        } else
                            getCircuitLayoutState(false);
                    } else
                        getCircuitLayoutState(false);
                    break;
                }
                case OPEN_SETTING_WHAT: {
                    // settingJsonStr is the raw result string of a -100 reply from
                    // openHydroelectricPage.
                    String settingJsonStr = msg.getData().getString("settingJsonStr");
                    IntentUtil.getInstance().toJiaDistributionBoxSettingActivity(activity, houseBean, settingJsonStr);
                    break;
                }
                case GET_CIRCUIT_LAYOUT_STATE_WHAT: {
                    // isCircuit false means no circuit layout yet, so a dialog offers automatic
                    // layout. execute() opens the plugin with isCreate true, execute(1) with
                    // isCreate false, and other what values do nothing. isMerge is passed through
                    // unchanged.
                    boolean isCircuit = msg.getData().getBoolean("isCircuit");
                    final boolean isMerge = msg.getData().getBoolean("isMerge");
                    if (!isCircuit) {
                        JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
                            @Override
                            public void execute(int what) {
                                if (what == 1)
                                    openHydroelectricPage(isMerge, false);
                            }

                            @Override
                            public void execute() {
                                openHydroelectricPage(isMerge, true);
                            }
                        }, "您是否需要做一键智能水电布置 ?", true);
                        dialog.createAndShowDialog(activity);
                    } else {
                        openHydroelectricPage(isMerge, false);
                    }
                    break;
                }
            }
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Selecting a house replaces houseBean, stores its id as houseId, redraws at once, then
         * refreshes details through getHouseBaseInfo. Pay success sets pay state 1 and syncs the
         * house. Pay fail sets 2, which makes the fee item offer a retry.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in initViewDisplay holds these three actions.
            if (intent != null) {
                if (TextUtils.equals(intent.getAction(), "action_selected_house_data")) {
                    houseBean = (MJHouseBean) intent.getSerializableExtra("house");
                    SPUtil.getInstance(activity).setSP("houseId", houseBean._id);
                    showHouse();
                    getHouseBaseInfo(houseBean._id);
                } else if (TextUtils.equals(intent.getAction(), "action_wx_pay_succeed")) {
                    ToastUtil.showMessage("支付成功");
                    houseBean.setPayState(1);
                    syncHouse();
                } else if (TextUtils.equals(intent.getAction(), "action_wx_pay_fail")) {
                    ToastUtil.showMessage("支付失败");
                    houseBean.setPayState(2);
                }
            }
        }
    }

    /**
     * Last pay dialog built by payDialog.
     */
    private JiaPayFeeLayoutDialog payDialog;

    /**
     * Shows the fee layout pay dialog for houseId at payPercent. Its callback sets pay state 2 on
     * a fail result, the same state the fail broadcast sets.
     */
    private void payDialog(String houseId, double payPercent) {
        // A new dialog per call, so that it carries the house shown now and its payPercent.
        payDialog = null;
        if (payDialog == null) {
            payDialog = new JiaPayFeeLayoutDialog(new CallBack<String>() {
                @Override
                public void execute(String s) {
                    super.execute(s);
                    if (s == "fail") {
                        houseBean.setPayState(2);
                    }
                }
            }, houseId, payPercent);
            payDialog.createAndShowDialog(activity);
        } else
            payDialog.createAndShowDialog(activity);
    }

    /**
     * Current house; null until getHouse, getHouseBaseInfo or the selection broadcast sets it. The
     * click handlers check it first, and the handler cases read its _id.
     */
    private MJHouseBean houseBean;

    private void syncHouse() {
        // Sync after a successful payment; no callback is given, so its result is not read here.
        MJSdk.singleSyncHouseFileData(houseBean._id, "_id", null);
    }

    /**
     * Views of mj6_legacy_bim_fragment, filled by ViewUtils.viewInject in initView. The R.id
     * values in onClick carry the same names as these fields.
     */
    class ActivityViewHolder implements UnMixable {
        TextView switchHouseType;
        ImageView img_floor_plan;
        TextView txt_house_name;
        TextView txt_house_time;
        ImageView no_house_to1;
        ImageView no_house_to2;
        ImageView no_house_to3;
        RelativeLayout layout_house_info;
        RelativeLayout no_house;
        MJ6HomeItemLayoutVIew view_layout;
        MJ6HomeItemVIew view_hydroelectric;
        MJ6HomeItemVIew view_budget;
        MJ6HomeItemVIew view_material_calculate;
    }

    /**
     * Created with the fragment, so initViewHolder can return it before injection fills it.
     */
    private ActivityViewHolder viewHolder = new ActivityViewHolder();


    /**
     * Asks MJSdk whether the survey and design versions agree for houseBean. Code 0 posts
     * VERSION_AGREED_FOR_EDIT_DESIGN with versionAgreed and surveyVertion; -1200 posts the help
     * message; -1201, -1000, -1001 and -1300 return with nothing posted; other codes post
     * FAIL_WHAT.
     */
    private void versionAgreedForEditDesign() {
        MJSdk.getInstance();
        MJSdk.surveyDesignVersionCompareWithHouseId(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                LogUtil.trace("versionAgreedForEditDesign onEvent= " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errorCode = jsonObject.optInt("errorCode");
                    String errorMessage = jsonObject.optString("errorMessage");
                    Message msg = mHandler.obtainMessage();
                    if (errorCode == 0) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        boolean versionAgreed = result.optBoolean("versionAgreed", true);
                        int surveyVersion = result.optInt("surveyVertion");
                        msg.what = VERSION_AGREED_FOR_EDIT_DESIGN;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("versionAgreed", versionAgreed);
                        bundle.putInt("surveyVertion", surveyVersion);
                        msg.setData(bundle);
                    } else {
                        if (errorCode == -1200) {
                            msg.what = OPEN_SOS_HELP_WHAT;
                            Bundle bundle = new Bundle();
                            JSONObject result = jsonObject.optJSONObject("result");
                            bundle.putString("url", result.optString("url"));
                            msg.setData(bundle);
                        } else if (errorCode == -1201) {
                            return;
                        } else if (errorCode == -1000) {
                            return;
                        } else if (errorCode == -1001) {
                            return;
                        } else if (errorCode == -1300) {
                            return;
                        } else {
                            msg.what = FAIL_WHAT;
                            Bundle bundle = new Bundle();
                            // Example: errorCode 3 with errorMessage x gives the prefix followed
                            // by a full-width comma and x; an empty message gives the prefix
                            // alone. Negative codes pass the raw message.
                            if (errorCode > 0)
                                bundle.putString("message", "报错提示：" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                            else
                                bundle.putString("message", errorMessage);
                            msg.setData(bundle);
                        }
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the layout editor for houseId. The design id is HOUSE_DESIGN when called from the
     * version flow, or a capacity file _id when called from getLayoutFile. Reply codes map as in
     * the version checks, except that 0 refreshes the view.
     */
    private void editDesignViewWithHouseId(final String houseId, String houseDesignId, boolean isMerge) {
        MJSdk.getInstance();
        MJSdk.editDesignViewWithHouseId(activity, houseId, "_id", houseDesignId, isMerge, true, new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                LogUtil.trace("editDesignViewWithHouseId onEvent= " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errorCode = jsonObject.optInt("errorCode");
                    String errorMessage = jsonObject.optString("errorMessage");
                    // obtainMessage starts with what 0, equal to EVENT_UPDATE_LIST, which is why
                    // code 0 needs no assignment.
                    Message msg = mHandler.obtainMessage();
                    if (errorCode == 0) {
                        // the empty message sent below refreshes the house view
                    } else if (errorCode == -1200) {
                        msg.what = OPEN_SOS_HELP_WHAT;
                        Bundle bundle = new Bundle();
                        JSONObject result = jsonObject.optJSONObject("result");
                        bundle.putString("url", result.optString("url"));
                        msg.setData(bundle);
                    } else if (errorCode == -1201) {
                        return;
                    } else if (errorCode == -1000) {
                        return;
                    } else if (errorCode == -1001) {
                        return;
                    } else if (errorCode == -1300) {
                        return;
                    } else {
                        msg.what = FAIL_WHAT;
                        Bundle bundle = new Bundle();
                        if (errorCode > 0)
                            bundle.putString("message", "打开布局报错提示：" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                        else
                            bundle.putString("message", errorMessage);
                        msg.setData(bundle);
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request and code mapping as versionAgreedForEditDesign, but success posts
     * VERSION_AGREED_FOR_HYDROELECTRIC so the handler continues with getCircuitLayoutState.
     */
    private void versionAgreedForHydroelectric() {
        MJSdk.getInstance();
        MJSdk.surveyDesignVersionCompareWithHouseId(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                LogUtil.trace("versionAgreedForHydroelectric onEvent= " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errorCode = jsonObject.optInt("errorCode");
                    String errorMessage = jsonObject.optString("errorMessage");
                    Message msg = mHandler.obtainMessage();
                    if (errorCode == 0) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        boolean versionAgreed = result.optBoolean("versionAgreed", true);
                        int surveyVersion = result.optInt("surveyVertion");
                        msg.what = VERSION_AGREED_FOR_HYDROELECTRIC;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("versionAgreed", versionAgreed);
                        bundle.putInt("surveyVertion", surveyVersion);
                        msg.setData(bundle);
                    } else {
                        if (errorCode == -1200) {
                            msg.what = OPEN_SOS_HELP_WHAT;
                            Bundle bundle = new Bundle();
                            JSONObject result = jsonObject.optJSONObject("result");
                            bundle.putString("url", result.optString("url"));
                            msg.setData(bundle);
                        } else if (errorCode == -1201) {
                            return;
                        } else if (errorCode == -1000) {
                            return;
                        } else if (errorCode == -1001) {
                            return;
                        } else if (errorCode == -1300) {
                            return;
                        } else {
                            msg.what = FAIL_WHAT;
                            Bundle bundle = new Bundle();
                            if (errorCode > 0)
                                bundle.putString("message", "报错提示：" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                            else
                                bundle.putString("message", errorMessage);
                            msg.setData(bundle);
                        }
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the circuit plugin on the HOUSE_DESIGN module with isMerge from the version dialog and
     * isCreate from the layout-state dialog. Code -100 passes its result string to
     * OPEN_SETTING_WHAT, which opens the distribution box setting screen. Code 0 refreshes the
     * view, and the other codes map as in the version checks.
     */
    private void openHydroelectricPage(boolean isMerge, boolean isCreate) {
        MJSdk.getInstance();
        MJSdk.circuitPluginViewWithHouseId(activity, houseBean._id, "_id", "HOUSE_DESIGN", isMerge, isCreate, new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String s) {
                LogUtil.trace("openHydroelectricPage onEvent= " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int errorCode = jsonObject.optInt("errorCode");
                    String errorMessage = jsonObject.optString("errorMessage");
                    Message msg = mHandler.obtainMessage();
                    if (errorCode == 0) {
                        // the empty message sent below refreshes the house view
                    } else if (errorCode == -100) {
                        msg.what = OPEN_SETTING_WHAT;
                        String settingJsonStr = jsonObject.optString("result");
                        Bundle bundle = new Bundle();
                        bundle.putString("settingJsonStr", settingJsonStr);
                        msg.setData(bundle);
                    } else if (errorCode == -1200) {
                        msg.what = OPEN_SOS_HELP_WHAT;
                        Bundle bundle = new Bundle();
                        JSONObject result = jsonObject.optJSONObject("result");
                        bundle.putString("url", result.optString("url"));
                        msg.setData(bundle);
                    } else if (errorCode == -1201) {
                        return;
                    } else if (errorCode == -1000) {
                        return;
                    } else if (errorCode == -1001) {
                        return;
                    } else if (errorCode == -1300) {
                        return;
                    } else {
                        msg.what = FAIL_WHAT;
                        Bundle bundle = new Bundle();
                        if (errorCode > 0)
                            bundle.putString("message", "打开水电报错提示：" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                        else
                            bundle.putString("message", errorMessage);
                        msg.setData(bundle);
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads whether houseBean already has a circuit layout, then posts
     * GET_CIRCUIT_LAYOUT_STATE_WHAT with isCircuit and the isMerge given here. Only -1201 returns
     * early.
     */
    private void getCircuitLayoutState(final boolean isMerge) {
        MJSdk.getCircuitLayoutStateWithHouseId(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String result) {
                LogUtil.trace("getCircuitLayoutState onEvent= " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.optInt("errorCode");
                    String errorMessage = jsonObject.optString("errorMessage");
                    Message msg = mHandler.obtainMessage();
                    if (errorCode == 0) {
                        JSONObject resultObject = jsonObject.optJSONObject("result");
                        boolean isCircuit = resultObject.optBoolean("isCircuit");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isCircuit", isCircuit);
                        bundle.putBoolean("isMerge", isMerge);
                        msg.setData(bundle);
                        msg.what = GET_CIRCUIT_LAYOUT_STATE_WHAT;
                    } else {
                        if (errorCode == -1201) {
                            return;
                        } else if (errorCode != -1000 && errorCode != -1001 && errorCode != -1300) {
                            msg.what = FAIL_WHAT;
                            Bundle bundle = new Bundle();
                            if (errorCode > 0)
                                bundle.putString("message", "获取水电布置状态出错：" + (TextUtils.isEmpty(errorMessage) ? "" : "，" + errorMessage));
                            else
                                bundle.putString("message", errorMessage);
                            msg.setData(bundle);
                        }
                    }
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
