/*
 * Shows a list of houses read synchronously from the MJSdk singleton through JSON request strings,
 * either the user's own houses or shared ones depending on bSharedList. What a row tap does is
 * chosen by option, and each row's extra buttons go through onHomeItemMoreClick to SDK calls,
 * confirmation dialogs or HTTP tasks. SDK and HTTP results are turned into Message codes on
 * mHandler, so list and view changes are made from the handler's looper. State shared across these
 * paths is list, localHouseBean with local_position, and the mAsyncTask/sWaitEvent pair that
 * SyncResultListener reads to retry a load or finish a deferred delete. Use the three-argument
 * constructor so the listener and mActivity exist, and call setHuxingkuVisible before
 * onActivityCreated.
 */
package cn.valririo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.MJ6HouseListAdapter;
import cn.valririo.bean.JiaHouseModuleBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.EditHouseListPopDialog;
import cn.valririo.dialog.JiaAddHouseDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaBuySuperVIPDialog;
import cn.valririo.dialog.JiaShareFileDialog;
import cn.valririo.dialog.JiaVideoLearningDialog;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.MJ6OnHomeItemListener;
import cn.valririo.listener.OnHomeItemPopListener;
import cn.valririo.request.JiaGetShareRemoveRequest;
import cn.valririo.request.JiaShareFileRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.GPValues;
import cn.valririo.util.UmengAppUtil;

import com.google.gson.JsonSyntaxException;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.CommunityListActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;
import com.jalreza.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment has a non-default constructor, which the lint check flags because the framework
 * re-creates fragments through the no-arg constructor. After such a re-creation, mActivity and
 * mSyncListener are null and option is null, so row taps do nothing.
 */
@SuppressLint("ValidFragment")
public class MJ6HouseListFragment extends MJListOnHomeFragment implements MJ6OnHomeItemListener {
    /**
     * Row index read by the pop dialog's copy/delete actions and by
     * EVENT_REMOVE_REFRESH_ADAPTER_LIST. toDeleteHouse sets it when a delete is deferred.
     */
    private int mPosition;
    private MJ6HouseListAdapter adapter;
    private ListView listview;
    private ImageView list_null;

    /**
     * Values stored in mAsyncTask so SyncResultListener knows what to finish when sWaitEvent
     * arrives. -1 means nothing is pending.
     */
    private final static int ASYNC_TASK_INIT = 0;
    private final static int ASYNC_TASK_DEL = 1;
    /**
     * Message.what codes handled by mHandler. GET_AREA_LIST_WHAT (24) is also reused as the
     * request code for CommunityListActivity.
     */
    private final int EVENT_UPDATE_ADAPTER_LIST = 10;
    private final int EVENT_RETRY_GET_HOUSE_LIST = 11;
    private final int EVENT_UPDATE_BG = 12;
    private final int EVENT_REFRESH_ADAPTER_LIST = 13;
    private final int EVENT_REMOVE_REFRESH_ADAPTER_LIST = 14;
    private final int EDIT_HOUSE_WHAT = 15;
    private final int OPEN_SOS_HELP_WHAT = 16;
    private final int OPEN_VIDEO_HELP_WHAT = 17;
    private final int SYNC_HOUSE_INFO_ING = 18;
    private final int EVENT_HIDE_PROGRESS = 19;
    private final int EVENT_COMPLETE_BASE_INFO = 22;
    private final int EVENT_SHARE_CANCEL = 23;
    private final int GET_AREA_LIST_WHAT = 24;
    private final int COPY_HOUSE_WHAT = 20;// 复制量房异常的一系留解决方案
    private final int FAIL_WHAT = 21;
    /**
     * Set only by the three-argument constructor. It hosts the copy and delete dialogs, while the
     * other dialogs use the inherited activity.
     */
    private BaseActivity mActivity;
    /**
     * Compared against the MJ6HouseListActivity SELECTED_* constants in the row tap handler. Any
     * other value, including null, makes a row tap do nothing.
     */
    public String option;
    /**
     * The same instance is handed to the adapter. initHouseList clears and refills it under the
     * adapter's lock, while deletes and cancels remove rows directly.
     */
    private List<MJHouseBean> list = new ArrayList<>();
    /**
     * When a deleted house's id equals this house's _id, the action_del_current_house broadcast is
     * sent.
     */
    private MJHouseBean currentHouse;
    public void setCurrentHouse(MJHouseBean currentHouse) {
        this.currentHouse = currentHouse;
    }

    /**
     * Chooses between SdkQueryMyHouse and SdkQuerySharedHouse, and is passed to the adapter.
     */
    private boolean bSharedList = false;
    /**
     * Either ASYNC_TASK_INIT, ASYNC_TASK_DEL or -1. It is reset to -1 once the awaited event has
     * been handled.
     */
    private int mAsyncTask = -1;
    /**
     * Name of the SDK event that completes a pending load or delete. While it is null or empty,
     * SyncResultListener ignores every event.
     */
    private String sWaitEvent;
    /**
     * Set when manual sync reports -100 (still running) and cleared on 0. It makes the
     * sync-complete events hide the progress dialog.
     */
    private boolean bMannulSync = false;
    private SyncResultListener mSyncListener;

    /**
     * Leaves mActivity, option and mSyncListener unset, so no SDK events are received.
     */
    public MJ6HouseListFragment() {
    }

    /**
     * Delegates to the adapter. The adapter is only created in onActivityCreated, so calling this
     * earlier throws a NullPointerException.
     */
    public List<String> getSelectedList() {
        return adapter.getSelectedList();
    }

    /**
     * Registers the listener with the MJSdk singleton for the fragment's whole life. onDestroy
     * unregisters it.
     */
    public MJ6HouseListFragment(BaseActivity activity, boolean bShared, String option) {
        super();
        mActivity = activity;
        bSharedList = bShared;
        this.option = option;
        mSyncListener = new SyncResultListener();
        MJSdk.getInstance().regMessageListener(mSyncListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showHouseTypeLibrary has to be set through setHuxingkuVisible before this runs; later
        // changes do not update the button.
        listview = (ListView) view.findViewById(R.id.listview);
        // Empty-state image shown by EVENT_UPDATE_BG when list is empty. Tapping it reloads the
        // list.
        list_null=(ImageView)view.findViewById(R.id.list_null);
        creat_from_huxingku=(RelativeLayout)view.findViewById(R.id.creat_from_huxingku);
        if(showHouseTypeLibrary){
            creat_from_huxingku.setVisibility(View.VISIBLE);
        }else{
            creat_from_huxingku.setVisibility(View.GONE);
        }
        // onHomeItemMoreClick finds a row's position in this view-to-index map, so entries left
        // from a previous list are dropped before the new adapter is set.
        activity.map.clear();
        // Throws a ClassCastException if the host activity is not a BaseTitleActivity.
        adapter = new MJ6HouseListAdapter((BaseTitleActivity) activity, bSharedList);
        adapter.setOnHomeItemListener(this);
        listview.setAdapter(adapter);
        adapter.setList(list);
        // Copy and delete in this pop menu act on mPosition, not on the row last chosen through
        // onHomeItemMoreClick.
        editHouseListPopDialog=new EditHouseListPopDialog(activity);
        editHouseListPopDialog.setOnMainItemPopListener(new OnHomeItemPopListener() {
            @Override
            public void onPopClick(View v) {
                switch (v.getId()) {
                case R.id.txt_copy:
                    toCopyHouse(mPosition);
                    break;
                case R.id.txt_delete:
                    toDeleteHouse(mPosition);
                    break;
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch reads list.get(position), so the index must still match list. A row
                // removed without a refresh would shift it.
                if (MJ6HouseListActivity.SELECTED_TO_MEASURE.equals(option)) {
                    UmengAppUtil.intelligenceMeasure(activity);
                    MJHouseBean bean = list.get(position);
                    eidtMeasure(bean);
                } else if (MJ6HouseListActivity.SELECTED_TO_ACTIVITY_RESULT.equals(option)) {
                    Intent intent = new Intent();
                    intent.putExtra("house", (Serializable) list.get(position));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else if (MJ6HouseListActivity.SELECTED_TO_EVENT_RESULT.equals(option)) {
                    Intent intent = new Intent("action_selected_house_data");
                    intent.putExtra("house", (Serializable) list.get(position));
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    activity.finish();
                } else if (MJ6HouseListActivity.SELECTED_TO_SYNERGY.equals(option)) {
                	// Stored so toSynergy and shareHouseWith know which house to share.
                	localHouseBean = list.get(position);
                	toSynergy();
                }
             }
        });
        creat_from_huxingku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes. A VIP who is also a marketing guest opens CommunityListActivity.
                // A VIP who is not a guest gets the buy dialog with hint 0. No VIP record, or a
                // non-VIP one, gets hint 1.
                if (AccountManager.getInstance().getUser().getVip()!=null&&AccountManager.getInstance().getUser().getVip().isVip()) {
                    if(AccountManager.getInstance().getUser().getVip().isMarketingGuest()){
                        IntentUtil.getInstance().startActivityForResult(activity, CommunityListActivity.class, GET_AREA_LIST_WHAT);
                    }else{
                        showBuySuperVIPDialog(0);
                    }
                } else {
                    showBuySuperVIPDialog(1);
                }
            }
        });
        list_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHouseList(bSharedList);
            }
        });
        // First load. Before this, adapter is null and initHouseList would return false without
        // querying.
        initHouseList(bSharedList);
    }

    /**
     * Read only in onActivityCreated.
     */
    public boolean showHouseTypeLibrary=false;
    public void setHuxingkuVisible(boolean flag){
        showHouseTypeLibrary=flag;
    }

    private SharedPreferences preferences;
    private RelativeLayout creat_from_huxingku;
    /**
     * Filled by getHouseBaseInfo and read by toSharedView. It is not cleared, so a reply with
     * empty files keeps the previous house's modules.
     */
    private List<JiaHouseModuleBean> houseModuleList = null;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mSyncListener is null when the no-arg constructor was used.
        if (mSyncListener != null) {
            MJSdk.getInstance().unregMessageListener(mSyncListener);
        }
    }

    @Override
    public void onRefreshView() {
        super.onRefreshView();
    }

    /**
     * Runs a blocking MJSdk.Execute on the calling thread and returns true only when the reply's
     * errorCode is 0. It sets mAsyncTask to ASYNC_TASK_INIT and saves waitEvent, so if the SDK
     * later fires that event, SyncResultListener posts EVENT_RETRY_GET_HOUSE_LIST and this runs
     * again. Every path that reaches the query posts EVENT_UPDATE_BG to toggle the empty view.
     */
    public boolean initHouseList(boolean bShared) {
        if (adapter == null) {
            return false;
        }
        if (!MJSdk.getInstance().IsInited()) {
            // Sets up the SDK environment on first use, before any request string is executed.
            MyApplication.getInstance().initEnv(activity);
        }
        String s = null;
        if (!bShared) {
            s = new MJSdkReqBean.SdkQueryMyHouse().getString();
        } else {
            s = new MJSdkReqBean.SdkQuerySharedHouse().getString();
        }
        Log.d("lfjia", "qurey my house list...");
        s = MJSdk.getInstance().Execute(s);
        try {
            JSONObject jResult = new JSONObject(s);
            // optInt yields 0 when errorCode is missing, so a reply without it takes the success
            // branch.
            if (jResult.optInt("errorCode") == 0) {
                // Held while list is cleared and refilled. Both returns inside this branch unlock
                // before posting to mHandler.
                adapter.getLock().lock();
                list.clear();
                // Stored even when empty. An empty name means no retry will ever be triggered.
                sWaitEvent = jResult.optString("waitEvent");
                jResult = jResult.optJSONObject("result");
                JSONArray arrayHouse = jResult.optJSONArray("houses");
                mAsyncTask = ASYNC_TASK_INIT;
                // A reply without houses leaves list empty. EVENT_UPDATE_BG then shows list_null.
                if (arrayHouse == null) {
                    adapter.getLock().unlock();
                    mHandler.sendEmptyMessage(EVENT_UPDATE_BG);
                    return true;
                }
                String sHouses = arrayHouse.toString();
                try {
                    // Converts the JSON array text to beans with fastjson.
                    // EVENT_UPDATE_ADAPTER_LIST then re-sets the list on the handler's thread.
                    List<MJHouseBean> items = com.alibaba.fastjson.JSONObject.parseArray(sHouses, MJHouseBean.class);
                    list.addAll(items);
                    mHandler.sendEmptyMessage(EVENT_UPDATE_ADAPTER_LIST);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                adapter.getLock().unlock();
                mHandler.sendEmptyMessage(EVENT_UPDATE_BG);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (adapter.getLock().tryLock()) {
            adapter.getLock().unlock();
        }
        // Also posted on failure, so the empty image offers a retry even when the query failed.
        mHandler.sendEmptyMessage(EVENT_UPDATE_BG);
        return false;
    }

    /**
     * Index and bean of the row last chosen in onHomeItemMoreClick (the row tap also sets the
     * bean). The action methods and cancelSynergy read them later, asynchronously.
     */
    private int local_position;
    private MJHouseBean localHouseBean;

    @Override
    public void onHomeItemMoreClick(View v, View vChild) {
        int position = -1;
        for (Map.Entry<View, Integer> entry : activity.map.entrySet()) {
            if (entry.getKey() == v) {
                position = entry.getValue();
                break;
            }
        }
        if (position == -1) {
            return;
        }
        local_position = position;
        localHouseBean = list.get(position);
        switch (vChild.getId()) {
        case R.id.edite:
            // Edit and share both need house info first. clickType tells EVENT_COMPLETE_BASE_INFO
            // which screen to open once getHouseBaseInfo finishes.
            clickType = "edite";
            getHouseBaseInfo(localHouseBean.getId());
            break;
        case R.id.synergy:
        	toSynergy();
            break;
        case R.id.drawings:
            UmengAppUtil.originalDrawings(activity);
            IntentUtil.getInstance().toJiaDrawingActivity(activity, localHouseBean, "",1);
            break;
        case R.id.shared:
            UmengAppUtil.shared(activity);
            clickType = "shared";
            getHouseBaseInfo(localHouseBean.getId());
            break;
        case R.id.delete:
            toDeleteHouse(position);
            break;
        case R.id.sync:
            mannulSyncDialog();
            break;
        case R.id.models:
            toModels();
            break;
        case R.id.cancel:
            toCancel(position);
            break;
        case R.id.copy:
            toCopyHouse(position);
            break;
        case R.id.photo_scene:
            UmengAppUtil.photo(activity);
            // Opens the SDK's photo editor for this house, using _id as the identifier field.
            MJSdk.editPhotoList(activity, localHouseBean._id, "_id", null);
            break;
        case R.id.area_list:
            UmengAppUtil.areaList(activity);
            getAreaList();
            break;
        }
    }
    
    private void toSynergy(){
        // A house without an id cannot be shared, so no dialog is shown.
        if (localHouseBean.getId().isEmpty()) {
        	return;
        }
        UmengAppUtil.syn(activity);
       // The dialog's callback string is the receiver handed to shareHouseWith.
       new JiaShareFileDialog(new CallBack<String>() {
		   @Override
		   public void execute(String t) {
			   super.execute(t);
			   shareHouseWith(t);
		   }	
       }).createAndShowDialog(activity);
    }

    /**
     * Asks for the copy's details, then creates a copy using the source house's _id as the
     * template. The dialog returns "village,buildingNo,bedrooms,livingrooms,washrooms", and at
     * least five comma-separated fields are expected. For "A,3,2,x,1", beddingRooms becomes 2, and
     * the NumberFormatException on "x" leaves livingRooms and washingRooms at the bean's defaults.
     */
    private void toCopyHouse(final int position) {
        final MJHouseBean currentBean  = list.get(position);
        new JiaAddHouseDialog(new CallBack<String>() {
            @Override
            public void execute(String t) {
                super.execute();
                String[] fields=t.split(",");
                MJHouseBean copyBean = new MJHouseBean();
                copyBean.setVillage(fields[0]);
                copyBean.setBuildingNo(fields[1]);
                try {
                    copyBean.setBeddingRooms(Integer.parseInt(fields[2]));
                    copyBean.setLivingRooms(Integer.parseInt(fields[3]));
                    copyBean.setWashingRooms(Integer.parseInt(fields[4]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Built from the bean's getters, so the room counts are written as numbers and a
                // failed parse sends the bean default.
                com.alibaba.fastjson.JSONObject jsonObj = new com.alibaba.fastjson.JSONObject();
                jsonObj.put("village", copyBean.getVillage());
                jsonObj.put("buildingNo", copyBean.getBuildingNo());
                jsonObj.put("beddingRooms", copyBean.getBeddingRooms());
                jsonObj.put("livingRooms", copyBean.getLivingRooms());
                jsonObj.put("washingRooms", copyBean.getWashingRooms());
                createCopyHouse(jsonObj.toJSONString(), currentBean._id);
            }
        },currentBean).createAndShowDialog(mActivity);
    }

    private void createCopyHouse(String sHouse, String _id) {
        // Event codes handled: 0 shows a success toast; -1200 posts OPEN_SOS_HELP_WHAT; -1201 is
        // dropped; -1000 broadcasts action_del_current_house and finishes the activity. -1001
        // sends a message whose what stays 0, which mHandler has no case for. Any other code posts
        // FAIL_WHAT with the error text appended.
        MJSdk.createSurveyFromTemplateId(activity, "", "_id", false, sHouse, _id, "_id", false, new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String event) {
                LogUtil.trace("createSurveyFromTemplateId onEvent= " + event);
                try {
                    JSONObject jObj = new JSONObject(event);
                    final int error = jObj.optInt("errorCode");
                    String errorMsg = jObj.optString("errorMessage");
                    Message msg = mHandler.obtainMessage();
                    if (error == 0)
                        ToastUtil.showMessage("复制成功");
                    else if (error == -1200) {
                        msg.what = OPEN_SOS_HELP_WHAT;
                        Bundle bundle = new Bundle();
                        JSONObject jRet = jObj.optJSONObject("result");
                        String url = jRet.optString("url");
                        bundle.putString("url", url);
                        msg.setData(bundle);
                    } else if (error == -1201)
                        return;
                    else if (error == -1000) {
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_del_current_house"));
                        msg.what = COPY_HOUSE_WHAT;
                    } else if (error == -1001) {

                    } else {
                        msg.what = FAIL_WHAT;
                        Bundle bundle = new Bundle();
                        String s = "复制量房失败，请重试";
                        // For example, errorMessage "x" gives the base text followed by "，x". An
                        // empty message leaves only the base text.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            s = s + "，" + errorMsg;
                        }
                        bundle.putString("message", s);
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
     * Opens the SDK's survey editor for the house. Code 0 does nothing further, -1000 posts
     * EDIT_HOUSE_WHAT (no handler case), -1200 and -1201 open help, and other codes post
     * FAIL_WHAT.
     */
    private void eidtMeasure(MJHouseBean bean) {
        MJSdk.editSurveyViewWithHouseId(activity, bean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String event) {
                LogUtil.trace("editSurveyViewWithHouseId onEvent= " + event);
                try {
                    JSONObject jObj = new JSONObject(event);
                    final int error = jObj.optInt("errorCode");
                    String errorMsg = jObj.optString("errorMessage");
                    Message msg = mHandler.obtainMessage();
                    if (error == 0) {
                    } else if (error == -1000) {
                        msg.what = EDIT_HOUSE_WHAT;
                        mHandler.sendMessage(msg);
                    } else if (error == -1200) {
                        msg.what = OPEN_SOS_HELP_WHAT;
                        Bundle bundle = new Bundle();
                        JSONObject jRet = jObj.optJSONObject("result");
                        String url = jRet.optString("url");
                        bundle.putString("url", url);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } else if (error == -1201) {
                        msg.what = OPEN_VIDEO_HELP_WHAT;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = FAIL_WHAT;
                        Bundle bundle = new Bundle();
                        // Positive codes get the prefixed retry text. Other negative codes show
                        // the SDK's errorMessage as is, which may be empty.
                        if (error > 0) {
                            String s = "编辑量尺失败，请重试";
                            if (!TextUtils.isEmpty(errorMsg)) {
                                s = s + "，" + errorMsg;
                            }
                            bundle.putString("message", s);
                        }else {
                            bundle.putString("message", errorMsg);
                        }
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used only by the deferred delete in SyncResultListener. It returns the raw JSON reply for
     * the caller to check.
     */
    private String removeHouse(String strHouseId) {
        MJSdkReqBean.SdkDeleteHouse req = new MJSdkReqBean.SdkDeleteHouse();
        req.identifer._id = strHouseId;
        return MJSdk.getInstance().Execute(req.getString());
    }

    /**
     * Confirms, then deletes synchronously through the SDK. Reply code 0 removes the row at once.
     * Code -2 means the SDK must finish work first: the reply's waitEvent, ASYNC_TASK_DEL and
     * mPosition are saved, and SyncResultListener deletes again when that event arrives. Because
     * it overwrites sWaitEvent and mAsyncTask, a pending list-load retry is replaced.
     */
    private void toDeleteHouse(final int position) {
        JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
            @Override
            public void execute() {
                super.execute();
                String sHouseId = list.get(position).getHouseId();
                // Falls back to getId when getHouseId is null or empty. That same id is compared
                // with currentHouse._id below.
                if (sHouseId == null || sHouseId.isEmpty()) {
                    sHouseId = list.get(position).getId();
                }
                MJSdkReqBean.SdkDeleteHouse req = new MJSdkReqBean.SdkDeleteHouse();
                req.identifer._id = sHouseId;
                String reqString = req.getString();
                String s = MJSdk.getInstance().Execute(reqString);
                try {
                    JSONObject jObj = new JSONObject(s);
                    int error = jObj.optInt("errorCode");
                    if (error == 0) {
                        list.remove(position);
                        mHandler.sendEmptyMessage(EVENT_REFRESH_ADAPTER_LIST);
                        ToastUtil.showMessage("删除成功");
                        if (currentHouse != null && TextUtils.equals(sHouseId, currentHouse._id)) {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_del_current_house"));
                        }
                    } else if (error == -2) {
                        JSONObject jResult = jObj.optJSONObject("result");
                        // getString throws a JSONException if waitEvent is missing, so the delete
                        // is then neither done nor deferred.
                        sWaitEvent = jResult.getString("waitEvent");
                        mAsyncTask = ASYNC_TASK_DEL;
                        // remembered so the deferred delete removes this row
                        mPosition = position;
                        Log.i("jmm", "remove house return -2");
                    } else
                        ToastUtil.showMessage(jObj.optString("errorMessage"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, String.format("确定删除%s %s", list.get(position).getVillage(), list.get(position).getBuildingNo()), true);
        dialog.createAndShowDialog(mActivity);
    }

    private EditHouseListPopDialog editHouseListPopDialog;

    /**
     * The single place where SDK and HTTP callbacks touch views and list. It runs on the looper of
     * the thread that constructed the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case EVENT_UPDATE_ADAPTER_LIST:
                adapter.setList(list);
                break;
            case EVENT_RETRY_GET_HOUSE_LIST:
                // Reloads after the SDK fires the event the first load waited for.
                initHouseList(bSharedList);
                break;
            case EVENT_UPDATE_BG:
                // Shows either the list or the tap-to-retry image, never both.
                if (list.isEmpty()) {
                    listview.setVisibility(View.GONE);
                    list_null.setVisibility(View.VISIBLE);
                } else {
                    listview.setVisibility(View.VISIBLE);
                    list_null.setVisibility(View.GONE);
                }
                break;
            case EVENT_REFRESH_ADAPTER_LIST:
                adapter.notifyDataSetChanged();
                break;
            case EVENT_REMOVE_REFRESH_ADAPTER_LIST:
                // Removes the row stored in mPosition by toDeleteHouse. The index must still point
                // at the deleted house.
                list.remove(mPosition);
                adapter.notifyDataSetChanged();
                break;
            case OPEN_SOS_HELP_WHAT:
                // Opens a fixed help page. This case does not read the url put into the message
                // bundle.
                IntentUtil.getInstance().toJiaSosHelpActivitys(activity, "http://server.example/files/tutorial/video_mjzx.html");
                break;
            case OPEN_VIDEO_HELP_WHAT:
                AccountManager am = AccountManager.getInstance();
                // The video dialog appears only while the account's pop flag is set. It is hosted
                // on the SDK's own base activity.
                if (am.getVideoPopFlag()) {
                    new JiaVideoLearningDialog(new CallBack() {
                        @Override
                        public void execute() {
                            super.execute();
                            IntentUtil.getInstance().toJiaVideoPlayHelpActivitys(activity, "http://server.example/files/tutorial/video_mjzx.html");
                        }
                    }).createAndShowDialog(MJSdk.getInstance().pSdkBaseActivity);
                }
                break;
            case COPY_HOUSE_WHAT:
                activity.finish();
                break;
            case FAIL_WHAT:
                String sMsg = msg.getData().getString("message");
                ToastUtil.showMessage(sMsg);
                break;
            case EVENT_COMPLETE_BASE_INFO:
                // shared opens the share screen with the design module from houseModuleList. edite
                // opens the other-info screen with the info JSON saved by getHouseBaseInfo.
                if (clickType == "shared") {
                    toSharedView();
                } else if(clickType == "edite") {
                    IntentUtil.getInstance().toJiaOtherInfoActivity(activity,localHouseBean,sHouseBaseInfo);
                }
                break;
            case SYNC_HOUSE_INFO_ING:
                showProgressDialog("正在同步房屋数据...");
                break;
            case EVENT_HIDE_PROGRESS:
                hideProgressDialog();
                break;
            case EVENT_SHARE_CANCEL:
                // Reached after the HTTP request in toCancel succeeds.
                cancelSynergy();
                break;
            case GET_AREA_LIST_WHAT:
                // Area list JSON text handed over by getAreaList.
                String areaListStr = msg.getData().getString("areaListStr");
                IntentUtil.getInstance().toJiaAreaListActivity(activity,areaListStr,0);
                break;
            }
        };
    };

    /**
     * Syncing happens only after the user confirms.
     */
    private void mannulSyncDialog() {
        JiaBaseDialog dialog = new JiaBaseDialog(new CallBack() {
            @Override
            public void execute() {
                super.execute();
                mannualSync();
            }

        }, "确定要同步该房屋吗？", true);
        dialog.createAndShowDialog(activity);
    }

    private void mannualSync() {
        // Code -100 means the sync is still running: the progress dialog is shown, and
        // event_sync_house_complete later hides it. Code 0 means it finished at once. Any other
        // code posts FAIL_WHAT.
        MJSdk.manualSyncHouseFileData(localHouseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String event) {
                LogUtil.trace("manualSyncHouseFileData onEvent= " + event);
                try {
                    JSONObject jObj = new JSONObject(event);
                    final int error = jObj.optInt("errorCode");
                    if (error == -100) {
                        bMannulSync = true;
                        mHandler.sendEmptyMessage(SYNC_HOUSE_INFO_ING);
                    } else if (error == 0) {
                        bMannulSync = false;
                        mHandler.sendEmptyMessage(EVENT_HIDE_PROGRESS);
                    } else {
                        String errorMsg = jObj.optString("errorMessage");
                        Message msg = mHandler.obtainMessage();
                        msg.what = FAIL_WHAT;
                        Bundle bundle = new Bundle();
                        String s = "同步失败";
                        if (!TextUtils.isEmpty(errorMsg)) {
                            s = s + "，" + errorMsg;
                        }
                        bundle.putString("message", s);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives every SDK event. The early return on an empty sWaitEvent comes before all checks,
     * so the sync-complete branches below only run while some load or delete is waiting.
     */
    private class SyncResultListener implements MJSdk.MessageListener {
        @Override
        public void onSdkEvent(String event) {
            Log.i("jmm", "sdk event:" + event);
            if (sWaitEvent == null || sWaitEvent.isEmpty())
                return;
            try {
                JSONObject jObj = new JSONObject(event);
                String eventName = jObj.optString("event");
                if (eventName.equals(sWaitEvent)) {
                    // The first load was deferred: ask mHandler to query again, then clear the
                    // pending task so the event is not handled twice.
                    if (mAsyncTask == ASYNC_TASK_INIT) {
                        mHandler.sendEmptyMessage(EVENT_RETRY_GET_HOUSE_LIST);
                        mAsyncTask = -1;
                    } else if (mAsyncTask == ASYNC_TASK_DEL) {
                        // Deletes the house named in the event's identifer rather than reading
                        // list, then removes row mPosition on the handler if the reply code is 0.
                        JSONObject jIdentifier = jObj.optJSONObject("identifer");
                        String sHouseId = jIdentifier.optString("_id");
                        String s = removeHouse(sHouseId);
                        mAsyncTask = -1;
                        try {
                            JSONObject deleteReply = new JSONObject(s);
                            if (deleteReply.optInt("errorCode") == 0) {
                                mHandler.sendEmptyMessage(EVENT_REMOVE_REFRESH_ADAPTER_LIST);
                                ToastUtil.showMessage("删除成功");
                            } else
                                ToastUtil.showMessage(deleteReply.optString("errorMessage"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (eventName.equals("event_sync_house_complete")) {
                    // The progress dialog is hidden for any house's sync. The toast is shown only
                    // when the event's _id matches localHouseBean. bMannulSync stays true here.
                    if (bMannulSync) {
                        mHandler.sendEmptyMessage(EVENT_HIDE_PROGRESS);
                        JSONObject jIdentifier = jObj.optJSONObject("identifer");
                        String sHouseId = jIdentifier.optString("_id");
                        if (!sHouseId.equals(localHouseBean._id))
                            return;
                        JSONObject jError = jObj.optJSONObject("exceptionError");
                        if (jError.optInt("errorCode") == 0)
                            ToastUtil.showMessage("同步完成！");
                        else
                            ToastUtil.showMessage(jError.optString("errorMessage"));
                    }
                } else if (eventName.equals("event_sync_photo_list_complete")) {
                    // Photo sync completion also ends the progress dialog.
                    if (bMannulSync) {
                        mHandler.sendEmptyMessage(EVENT_HIDE_PROGRESS);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Sends a share request for localHouseBean to receiverPhone. On a normal reply it saves that
     * receiver with a synchronous commit, in the preferences file and key both named
     * GPValues.JIA_PHONE.
     */
    protected void shareHouseWith(final String receiverPhone) {
        JiaShareFileRequest request = new JiaShareFileRequest();
        request.setHouseId(localHouseBean.getId());
        request.setReceiver(receiverPhone);
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                ToastUtil.showMessage("协同成功");
                preferences = activity.getSharedPreferences(GPValues.JIA_PHONE, 0);
                preferences.edit().putString(GPValues.JIA_PHONE, receiverPhone).commit();
            }
        };
    }
    
    private String sHouseBaseInfo;
    private String clickType;
    /**
     * Passes the first module tagged HOUSE_DESIGN, or null when there is none or houseModuleList
     * was never filled.
     */
    private void toSharedView() {
        JiaHouseModuleBean bean = null;
        if (houseModuleList != null) {
            for (JiaHouseModuleBean jiaMH : houseModuleList) {
                if (TextUtils.equals(jiaMH.tag, "HOUSE_DESIGN")) {
                    bean = jiaMH;
                    break;
                }
            }
        }
        IntentUtil.getInstance().toJiaShareActivity(activity, localHouseBean, bean);
    }
    
    /**
     * Queries the house's files through the SDK. A non-zero code posts FAIL_WHAT with the raw
     * errorMessage. On success, info is saved as JSON text and files are parsed into
     * houseModuleList before EVENT_COMPLETE_BASE_INFO opens the next screen. A missing result
     * returns silently, and missing info keeps the previous sHouseBaseInfo.
     */
    private void getHouseBaseInfo(String strId) {
        MJSdk.startQueryHouseFiles(strId, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String event) {
                LogUtil.trace("startQueryHouseFiles onEvent= " + event);
                try {
                    JSONObject jObj = new JSONObject(event);
                    int error = jObj.optInt("errorCode");
                        if (error != 0) {
                            String errorMsg = jObj.optString("errorMessage");
                            Message msg = mHandler.obtainMessage();
                            msg.what = FAIL_WHAT;
                            Bundle bundle = new Bundle();
                            bundle.putString("message", errorMsg);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } else {
                            JSONObject jRet = jObj.optJSONObject("result");
                            if (jRet == null)
                                return;
                            JSONObject jInfo = jRet.optJSONObject("info");
                            if (jInfo != null) 
                                sHouseBaseInfo = jInfo.toString();
                            String files = jRet.optString("files");
                            if (!TextUtils.isEmpty(files)) {
                                houseModuleList = com.alibaba.fastjson.JSONObject.parseArray(files, JiaHouseModuleBean.class);
                            }
                            mHandler.sendEmptyMessage(EVENT_COMPLETE_BASE_INFO);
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
     * Requests removal of the share for localHouseBean. onStart is overridden with an empty body,
     * and a normal reply posts EVENT_SHARE_CANCEL, which runs cancelSynergy.
     */
    private void toCancel(final int position) {
        JiaGetShareRemoveRequest request = new JiaGetShareRemoveRequest();
        request.setHouseId(localHouseBean.getId());
        new JiaBaseAsyncHttpTask(activity, request){
            @Override
            public void onStart() {
            }
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                super.onNormal(response, errorMsg, body);
                mHandler.sendEmptyMessage(EVENT_SHARE_CANCEL);
            }
        };
    }
    
    private void toModels() {
        UmengAppUtil.Show3D(activity);
        // Opens the SDK's 3D bird view. Only -1200 is acted on, by opening help. Every other code
        // is ignored.
        MJSdk.previewBirdViewWithHouseId(activity, localHouseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String event) {
                LogUtil.trace("onHomeItemClick onEvent= " + event);
                try {
                    JSONObject jObj = new JSONObject(event);
                    int error = jObj.optInt("errorCode");
                    if (error == -1200) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = OPEN_SOS_HELP_WHAT;
                        Bundle bundle = new Bundle();
                        JSONObject jRet = jObj.optJSONObject("result");
                        String url = jRet.optString("url");
                        bundle.putString("url", url);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    private void getAreaList() {
        // Code 0 hands result.areaList to the area list screen. Codes -1201, -1000, -1001 and
        // -1300 send nothing. Others post FAIL_WHAT: for errorCode 3 with message "m", the text is
        // the prompt followed by "，m"; for a negative code, the raw errorMessage is used.
        MJSdk.getAreaListWithHouseId(localHouseBean._id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String event) {
                LogUtil.trace("getAreaListWithHouseId onEvent= " + event);
                try {
                    JSONObject jObj = new JSONObject(event);
                    final int error = jObj.optInt("errorCode");
                    String errorMsg = jObj.optString("errorMessage");
                    Message msg = mHandler.obtainMessage();
                    if (error == 0) {
                        JSONObject jRet = jObj.optJSONObject("result");
                        String areaListStr = jRet.optString("areaList");
                        Bundle bundle = new Bundle();
                        bundle.putString("areaListStr", areaListStr);
                        msg.setData(bundle);
                        msg.what = GET_AREA_LIST_WHAT;
                    } else if (error == -1201 || error == -1000 || error == -1001 || error == -1300) {
                        return;
                    } else {
                        msg.what = FAIL_WHAT;
                        Bundle bundle = new Bundle();
                        String s = "获取面积清单提示：";
                        if (error > 0) {
                            if (!TextUtils.isEmpty(errorMsg)) {
                                s = s + "，" + errorMsg;
                            }
                            bundle.putString("message", s);
                        }else {
                            bundle.putString("message", errorMsg);
                        }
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
     * Deletes the local base-info record. Only when the SDK reports true is row local_position
     * removed and the list refreshed.
     */
    private void cancelSynergy() {
        boolean delBaseInfo = MJSdk.delBaseInfoRecord(localHouseBean._id, null);
        if (delBaseInfo) {
            list.remove(local_position);
            mHandler.sendEmptyMessage(EVENT_REFRESH_ADAPTER_LIST);
            ToastUtil.showMessage("撤销成功");
        }
    }
    
    /**
     * Created once and reused. Only the hint changes between showings.
     */
    JiaBuySuperVIPDialog jiaBuySuperVIPDialog;
    private void showBuySuperVIPDialog(int hint) {
        if (jiaBuySuperVIPDialog == null) {
            jiaBuySuperVIPDialog = new JiaBuySuperVIPDialog(new CallBack() {
                @Override
                public void execute() {
                    super.execute();
                    IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity,"mj_wd");
                }
            });
        }
        // Hint 1 is used for a user without VIP and hint 0 for a VIP who is not a marketing guest.
        jiaBuySuperVIPDialog.setHint(hint);
        jiaBuySuperVIPDialog.createAndShowDialog(activity);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mj6_listview_fragment;
    }
}
