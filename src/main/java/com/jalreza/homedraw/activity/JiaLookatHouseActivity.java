/*
 * Shows one measured house: its name, date, thumbnail and a list of its files, with actions to
 * edit its base info, share it with a phone number and sync it by hand. initDataBeforeView reads
 * the house and flags from the intent and, only when a house came in, builds the list adapter and
 * registers an SDK event listener. initViewDisplayHead then either loads the house through
 * initData or, without a house, checks the SDK token, opens home or login, and finishes. initData
 * calls the SDK synchronously, rebuilds mHouseModuleList and posts to mHandler, which refreshes
 * the adapter and header. Sync-complete events either end a manual sync or reload the data, and
 * the listener is removed in onBackClick.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.HouseModuleItemAdapter;
import cn.valririo.bean.JiaHouseModuleBean;
import cn.valririo.bean.MJHouseBaseInfoBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.bean.SanDuBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.GPActionCode;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaShareFileDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaShareFileRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.EmptyUtils;
import cn.valririo.util.GPValues;
import cn.valririo.util.GSONUtil;
import cn.valririo.util.UmengAppUtil;
import cn.valririo.widget.HybridListView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalreza.bluetooth.ACSUtilityService;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaLookatHouseActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Message codes for mHandler: EVENT_UPDATE_LIST refreshes the adapter and header text,
     * EVENT_HIDE_PROGRESS closes the sync progress dialog.
     */
    private final int EVENT_UPDATE_LIST = 0;
    private final int EVENT_HIDE_PROGRESS = 1;
    private boolean isShared;
    private boolean sandu;
    private boolean sanduSee;
    private boolean isDemo;
    private SanDuBean sanduBean;
    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Created and registered only when the intent carried a house; onBackClick unregisters it.
     */
    private SdkEventListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ACSUtilityService.LogCat.e("mjlf5.0", "JiaLookatHouseActivity onCreate...");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        ACSUtilityService.LogCat.e("mjlf5.0", "JiaLookatHouseActivity initDataBeforeView...");
        // Replaces the default MJHouseBean from the field initializer; getSerializableExtra gives
        // null when the extra is missing, and initViewDisplayHead treats that null as the signal
        // to redirect.
        houseBean = (MJHouseBean) activity.getIntent().getSerializableExtra(
                "bean_extra");
        isShared = activity.getIntent().getBooleanExtra("boolean_extra", false);
        sandu = activity.getIntent().getBooleanExtra("boolean_extra2", false);
        sanduSee = activity.getIntent().getBooleanExtra("boolean_extra3", false);
        isDemo = activity.getIntent().getBooleanExtra("boolean_extra4", false);
        sanduBean = (SanDuBean) activity.getIntent().getSerializableExtra(
                "bean_extra2");
        if (houseBean != null) {
            // Prefers houseId and falls back to getId when houseId is null or empty.
            sHouseId = houseBean.getHouseId();
            if (sHouseId == null || sHouseId.isEmpty())
                sHouseId = houseBean.getId();

            ACSUtilityService.LogCat.e("mjlf5.0", "JiaLookatHouseActivity houseId:" + sHouseId);
            if(houseBean != null) {
                houseBean.setShared(isShared);
            }
            mHouseModuleList = new ArrayList<JiaHouseModuleBean>();
            mHouseAdapter = new HouseModuleItemAdapter(this, mHouseModuleList, houseBean, isDemo);
            mListener = new SdkEventListener();
            // From here until onBackClick, SDK events reach SdkEventListener.onSdkEvent.
            MJSdk.getInstance().regMessageListener(mListener);
        }
    }



    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("查看量房");
        viewHolder.mjsdk_nav_right.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_nav_right.setImageResource(R.drawable.jia_edit_baseinfo);

        viewHolder.lookhouse_list.setAdapter(mHouseAdapter);

        if(houseBean != null)
            initTask();
        else {
            ACSUtilityService.LogCat.e("mjlf5.0", "JiaLookatHouseActivity house info is null.");
            // No house: the SDK's answer to a token check picks the next screen. errorCode 0
            // stores the returned token in AccountManager and opens home; any other code, or a
            // response that is not JSON, opens login. optInt gives 0 when errorCode is absent, so
            // such a response also counts as valid.
            MJSdkReqBean.SdkCheckToken check = new MJSdkReqBean.SdkCheckToken();
            final String response = MJSdk.getInstance().Execute(check.getString());
            boolean tokenValid = false;
            try {
                JSONObject object = new JSONObject(response);
                int ec = object.optInt("errorCode");
                if(ec == 0) {
                    tokenValid = true;
                    JSONObject result = object.optJSONObject("result");
                    String token = result.optString("token");

                    AccountManager am = AccountManager.getInstance();
                    am.setToken(token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(tokenValid)
                IntentUtil.getInstance().toJiaHomeActivity(this);
            else
                IntentUtil.getInstance().toJiaLoginActivity(this);
            // The screen finishes in both cases, since it has no house to show.
            finish();
        }
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        super.initViewDisplayBody(savedInstanceState);

        // Demo mode tints the collaborate icon with the inactive text color; initListener also
        // leaves its click listeners unset.
        if(isDemo) {
            final int color = getResources().getColor(R.color.home_bottom_text_deactive_color);
            viewHolder.iv_xietong.setImageTintList(ColorStateList.valueOf(color));
        }

        refreshHouseDate();
        refrashCaotu();
    }

    /**
     * Sets the name from the intent's house and the date from its createdAt; once initData has
     * parsed base info, that info's village and building number replace the name.
     */
    private void refreshHouseDate() {
        if (houseBean != null) {
            viewHolder.tv_name.setText(String.format("%s %s",
                    houseBean.getVillage(), houseBean.getBuildingNo()));
            viewHolder.tv_date.setText(String.format("日期 ：%s", houseBean.getCreatedAt()));
        }
        if(mHouseBaseInfoBean != null) {
            viewHolder.tv_name.setText(String.format("%s %s",
                    mHouseBaseInfoBean.village, mHouseBaseInfoBean.buildingNo));
        }
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right.setOnClickListener(this);
        // In demo mode only the edit button responds; collaborate and manual sync stay unwired.
        if(isDemo)
            return;

        viewHolder.iv_xietong.setOnClickListener(this);
        viewHolder.tv_xietong.setOnClickListener(this);
        viewHolder.house_sync_flag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mjsdk_nav_right:

                IntentUtil.getInstance().toJiaOtherInfoActivity(this, houseBean, sHouseBaseInfo);
                break;

            case R.id.iv_xietong:
            case R.id.tv_xietong:

                // A house without a server id cannot be shared, so the click is ignored.
                if (houseBean.getId().isEmpty())
                    return;

                UmengAppUtil.syn(activity);
                // The dialog hands back the entered text, which toOtherRequest sends as the
                // receiver's phone.
                final JiaShareFileDialog dialog = new JiaShareFileDialog(
                        new CallBack<String>() {
                            @Override
                            public void execute(String param) {
                                super.execute(param);
                                toOtherRequest(param);
                            }
                        });
                dialog.createAndShowDialog(activity);
                break;
            case R.id.house_sync_flag:
                // Falls through into default, which does nothing.
                mannualSync();

            default:
                break;
        }
    }

    @Override
    public void onBackClick(View view) {
        // Unregisters the SDK listener; in demo mode it also sends a logout request to the SDK
        // before leaving.
        MJSdk.getInstance().unregMessageListener(mListener);
        if(isDemo) {
            MJSdkReqBean.SdkLogoutReq req = new MJSdkReqBean.SdkLogoutReq();
            MJSdk.getInstance().Execute(req.getString());
        }
        super.onBackClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request codes 15 and 18 reload the house files and info.
        if (requestCode == 15
                || requestCode == 18)
            initTask();
    }

    private void initTask() {
        initData();
    }


    /**
     * Only event_sync_house_complete is handled. During a manual sync it hides the progress
     * dialog, ignores events whose identifer._id is another house, then clears bMannulSync and
     * shows success or the error text. Outside a manual sync, any completion reloads the data.
     */
    private class SdkEventListener implements MJSdk.MessageListener {

        @Override
        public void onSdkEvent(String event) {
            try {
                JSONObject object = new JSONObject(event);
                String eventName = object.optString("event");
                if(eventName.equals("event_sync_house_complete")) {
                    if(bMannulSync) {
                        // The dialog is hidden before the house id check, so a completion for
                        // another house closes it while bMannulSync stays true.
                        mHandler.sendEmptyMessage(EVENT_HIDE_PROGRESS);
                        JSONObject identJson = object.optJSONObject("identifer");
                        String syncHouseId = identJson.optString("_id");
                        if(!syncHouseId.equals(houseBean._id))
                            return;
                        bMannulSync = false;

                        JSONObject exception = object.optJSONObject("exceptionError");
                        int erroCode = exception.optInt("errorCode");
                        // errorCode 0 in exceptionError means success; any other code shows its
                        // errorMessage.
                        if(erroCode == 0)
                            ToastUtil.showMessage("同步完成！");
                        else {
                            String errorMsg = exception.optString("errorMessage");
                            ToastUtil.showMessage(errorMsg);
                        }
                    } else {
                        initTask();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries the SDK synchronously for this house by _id. A missing result returns early, leaving
     * the list and adapter untouched; parse errors are caught and the list is still rebuilt. Files
     * go into a list sorted by creation time, info into both raw text and a bean, then the list is
     * rebuilt and an update message posted.
     */
    private void initData() {
        ACSUtilityService.LogCat.i("mjlf5.0", "JiaLookatHouseActivity initData...");
        MJSdkReqBean.SdkQueryHouse queryReq = new MJSdkReqBean.SdkQueryHouse();
        queryReq.identifer._id = houseBean._id;

        List<JiaHouseModuleBean> list = null;
        try {
            String reqData = queryReq.getString();
            String response = MJSdk.getInstance().Execute(queryReq.getString());
            Log.i("mjlf5.0",  "query house files:" + reqData + "\nresult:" + response);
            JSONObject jsonObject = new JSONObject(response);
            JSONObject result = jsonObject.optJSONObject("result");
            if(result == null)
                return;

            sWaitEvent = result.optString("waitEvent");

            JSONArray array = result.optJSONArray("files");
            if (array != null) {
                list = GSONUtil.fromJson(array.toString(),
                        new TypeToken<List<JiaHouseModuleBean>>() {
                        }.getType());
                // Orders files by createdAt: first by the date part in seconds, then by the time
                // part. It returns -1 only when the left item is strictly earlier, otherwise 1;
                // for example, equal dates with times 100 and 200 give -1, and equal dates and
                // times give 1.
                Collections.sort(list, new Comparator<JiaHouseModuleBean>() {
                    @Override
                    public int compare(JiaHouseModuleBean lhs,
                                       JiaHouseModuleBean rhs) {
                        long date1 = Utils
                                .getSecondByDate(lhs.createdAt);
                        long time1 = Utils
                                .getSecondByTime(lhs.createdAt);
                        long date2 = Utils
                                .getSecondByDate(rhs.createdAt);
                        long time2 = Utils
                                .getSecondByTime(rhs.createdAt);
                        if (date1 < date2) {
                            return -1;
                        } else if (date1 == date2) {
                            if (time1 < time2) {
                                return -1;
                            }
                        }
                        return 1;
                    }
                });
            }

            // The raw info text is passed on to the other-info screen by the edit button; the
            // parsed bean supplies the header name in refreshHouseDate.
            JSONObject info = result.optJSONObject("info");
            if(info != null) {
                sHouseBaseInfo = info.toString();
                try {
                    mHouseBaseInfoBean= com.jalreza.utils.GSONUtil.gson
                            .fromJson(sHouseBaseInfo, new TypeToken<MJHouseBaseInfoBean>() {
                            }.getType());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuilds the shown list: HOUSE_SURVEY files first, then HOUSE_DESIGN files, each in
        // sorted order, dropping other tags. For example, [DESIGN a, SURVEY b, SURVEY c] becomes
        // b, c, a, then the end item.
        mHouseModuleList.clear();
        if (list != null) {
            for(JiaHouseModuleBean item : list) {
                if(item.tag.equals("HOUSE_SURVEY"))
                    mHouseModuleList.add(item);
            }
            for(JiaHouseModuleBean item : list) {
                if(item.tag.equals("HOUSE_DESIGN"))
                    mHouseModuleList.add(item);
            }
        }

        // A type 2 item is appended last on every path that gets here, even when no files were
        // parsed.
        JiaHouseModuleBean endItem = new JiaHouseModuleBean();
        endItem.type = 2;
        mHouseModuleList.add(endItem);

        // The adapter is notified through mHandler, which was created on the thread that built the
        // activity, rather than directly from initData, which also runs from SDK events.
        mHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_lookat_house_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        HybridListView lookhouse_list;
        ImageView iv_xietong;
        ImageView iv_house_default;
        TextView tv_name;
        TextView tv_date;
        TextView tv_xietong;
        LinearLayout ly_myhouse;
        ImageView house_sync_flag;
    }

    private MJHouseBean houseBean = new MJHouseBean();
    private String sHouseId;
    private HouseModuleItemAdapter mHouseAdapter;
    private List<JiaHouseModuleBean> mHouseModuleList;
    private String sHouseBaseInfo;
    private MJHouseBaseInfoBean mHouseBaseInfoBean;
    private String sWaitEvent;
	private SharedPreferences preferences;
    /**
     * Set by mannualSync and cleared when the sync request fails or its matching completion event
     * arrives; SdkEventListener reads it to choose between ending a sync and reloading.
     */
    private boolean bMannulSync = false;

    /**
     * Sends a share request with the house id and the given phone. On onNormal it shows a success
     * toast and saves the phone in the GPValues.JIA_PHONE preferences file under the same key.
     */
    protected void toOtherRequest(final String phone) {
        JiaShareFileRequest request = new JiaShareFileRequest();
        request.setHouseId(houseBean.getId());
        request.setReceiver(phone);

        new JiaBaseAsyncHttpTask(activity, request) {

            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg,
                                 String body) {
                ToastUtil.showMessage("协同成功");
                preferences = JiaLookatHouseActivity.this.getSharedPreferences(GPValues.JIA_PHONE, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(GPValues.JIA_PHONE, phone);
                editor.commit();
            }
        };
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case EVENT_UPDATE_LIST:
                    mHouseAdapter.notifyDataSetChanged();

                    refreshHouseDate();
                    break;
                case EVENT_HIDE_PROGRESS:
                    hideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Requests a manual sync of this house's files. errorCode 0 or -2 shows a progress dialog and
     * leaves bMannulSync set until the completion event. Any other code clears the flag and shows
     * the SDK's message. A response that is not JSON leaves the flag set with no dialog.
     */
    private void mannualSync() {
        bMannulSync = true;
        MJSdkReqBean.SdkMannulSyncHouseFileReq req = new MJSdkReqBean.SdkMannulSyncHouseFileReq();
        req.identifer._id = houseBean._id;
        final String json = req.getString();
        final String response = MJSdk.getInstance().Execute(json);

        try {
            JSONObject object = new JSONObject(response);
            int errorCode = object.optInt("errorCode");
            if(errorCode == 0 || errorCode == -2) {
                showProgressDialog("正在同步房屋数据...");
            } else {
                bMannulSync = false;
                ToastUtil.showMessage(object.optString("errorMessage"));
            }
        } catch (JSONException e) {
            // a malformed response is ignored
        }
    }

    /**
     * Loads the thumbnail only when the house has a thumb URL.
     */
    private void refrashCaotu() {
        if (houseBean == null)
            return;

        if (EmptyUtils.isEmpty(houseBean.getThumbUrl()))
            return;

        // Measuring with UNSPECIFIED specs gives the view's wanted size before layout, so the size
        // can go into the URL.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        viewHolder.iv_house_default.measure(widthSpec, heightSpec);
        int height = viewHolder.iv_house_default.getMeasuredHeight();
        int width = viewHolder.iv_house_default.getMeasuredWidth();
        String defaultFlag = "ffffff";
        String borderFlag = "1d8ae7";
        // The path is THUMBURL/id/width/height/ffffff/1d8ae7; for id abc measured 120 by 90 it
        // ends in abc/120/90/ffffff/1d8ae7. The default drawable is passed along with it.
        String urlPath = GPActionCode.THUMBURL + "/" + houseBean.getId() + "/"
                + width + "/" + height + "/" + defaultFlag + "/"
                + borderFlag;
        ViewUtils.getInstance().setContent(viewHolder.iv_house_default, urlPath,
                R.drawable.jia_hosue_deflaut);
    }
}
