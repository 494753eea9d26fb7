/*
 * Shows the user's own houses, or the houses shared with them, in a list, and lets the user pick,
 * delete or copy one through the MJSdk request API. onActivityCreated wires the list view, the
 * long-press pop menu and the tap handler, then calls initHouseList, which runs the SDK query on
 * the calling thread and fills `list` while holding the adapter's lock. UI changes go through
 * mHandler messages. When the SDK answers a query or a delete with a "waitEvent",
 * SyncResultListener waits for that event and then reruns the query or finishes the delete. The
 * listener is registered in the two-argument constructor and unregistered in onDestroy. Copying
 * builds a JSON house description from the add-house dialog and hands it to
 * createSurveyFromTemplateId.
 */
package cn.valririo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.MJHouseListAdapter;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.dialog.EditHouseListPopDialog;
import cn.valririo.dialog.JiaAddHouseDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.listener.OnHomeItemPopListener;
import cn.valririo.toolkit.BaseActivity;
import cn.valririo.toolkit.BaseTitleActivity;

import com.google.gson.JsonSyntaxException;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check for fragments without only a default constructor is suppressed because the
 * two-argument constructor carries the activity and the list mode.
 */
@SuppressLint("ValidFragment")
public class MJHouseListFragment extends MJListOnHomeFragment {
    private ListView listview;
    /**
     * Backing rows for the adapter. The query, both delete paths and the copy dialog all index
     * into it by list position.
     */
    private List<MJHouseBean> list;

    private ImageView list_null;
    /**
     * Message codes handled by mHandler. Codes 10–14 drive list and placeholder refreshes; 20 and
     * 21 report the outcome of a copy.
     */
    private final int EVENT_UPDATE_ADAPTER_LIST = 10;
    private final int EVENT_RETRY_GET_HOUSE_LIST = 11;
    private final int EVENT_UPDATE_BG = 12;
    private final int EVENT_REFRESH_ADAPTER_LIST = 13;
    private final int EVENT_REMOVE_REFRESH_ADAPTER_LIST = 14;
    private final int COPY_HOUSE_WHAT = 20;
    private final int FAIL_WHAT = 21;

    private BaseActivity mActivity;
    /**
     * True selects the shared-house query. It also makes a long press go straight to delete
     * confirmation instead of opening the pop menu.
     */
    private boolean bSharedList = false;
    private static final int ASYNC_TASK_INIT = 0;
    private static final int ASYNC_TASK_DEL = 1;
    /**
     * Says which operation a matching SDK event completes: ASYNC_TASK_INIT reruns the query and
     * ASYNC_TASK_DEL finishes a delete. It is reset to -1 once handled, so a repeat of the same
     * event does nothing more.
     */
    private int mAsyncTask = -1;

    private MJHouseListAdapter adapter;
    private MJHouseBean currentHouse;

    /**
     * Name of the SDK event being awaited. While it is null or empty, SyncResultListener ignores
     * every event.
     */
    private String sWaitEvent;
    private SyncResultListener mSyncListener;

    /**
     * Row last long-pressed. The pop menu actions and EVENT_REMOVE_REFRESH_ADAPTER_LIST both act
     * on this index.
     */
    private int mPosition;
    private EditHouseListPopDialog editHouseListPopDialog;

    /**
     * Leaves mActivity and mSyncListener null and bSharedList false, so no SDK events are
     * received.
     */
    public MJHouseListFragment(){
        list = new ArrayList<>();
    }
    
    public MJHouseListFragment(BaseActivity activity, boolean shared) {
        list = new ArrayList<>();
        mActivity = activity;
        bSharedList = shared;
        mSyncListener = new SyncResultListener();
        // Registered here and released in onDestroy, which checks for null because the no-argument
        // constructor never creates it.
        MJSdk.getInstance().regMessageListener(mSyncListener);
    }
    
    public void setCurrentHouse(MJHouseBean current) {
        currentHouse = current;
    }
    
    @Override
    protected int getLayoutResId() {
        return R.layout.jia_listview_fragment;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listview = (ListView) view.findViewById(R.id.listview);
        list_null = (ImageView)view.findViewById(R.id.list_null);
        adapter = new MJHouseListAdapter((BaseTitleActivity) activity);
        listview.setAdapter(adapter);
        // The adapter starts with the still-empty list. EVENT_UPDATE_ADAPTER_LIST hands it the
        // list again after loading.
        adapter.setList(list);
        editHouseListPopDialog = new EditHouseListPopDialog(activity);
        // Both menu entries use mPosition, which the long-press listener sets before it shows the
        // menu.
        editHouseListPopDialog.setOnMainItemPopListener(new OnHomeItemPopListener() {
            @Override
            public void onPopClick(View v) {
                switch (v.getId()) {
                    case R.id.txt_delete:
                        toDeleteHouse(mPosition);
                        break;
                    case R.id.txt_copy:
                        toCopyHouse(mPosition);
                        break;
                }
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                mPosition = position;

                if (bSharedList) {
                    toDeleteHouse(position);
                } else {
                    // The popup is anchored to the row's name text view.
                    View anchor = ((LinearLayout)view).findViewById(R.id.tv_name);
                    editHouseListPopDialog.showAtBottom(anchor);
                }
                // Returning true consumes the long press, so the tap listener does not also fire
                // and close the screen.
                return true;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap returns the chosen house to the caller as the serializable extra "house"
                // with RESULT_OK and closes the hosting activity.
                Intent intent = new Intent();
                intent.putExtra("house", (Serializable) list.get(position));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        // Runs the SDK query synchronously here, so the list is filled before this method returns
        // unless a waitEvent retry is pending.
        initHouseList(bSharedList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSyncListener != null)
            MJSdk.getInstance().unregMessageListener(mSyncListener);
    }

    private class SyncResultListener implements MJSdk.MessageListener  {

        @Override
        public void onSdkEvent(String data) {
            // Every SDK event is JSON. Only one whose "event" field equals sWaitEvent is acted on.
            Log.i("jmm", "sdk event:"+data);
            if(sWaitEvent == null || sWaitEvent.isEmpty()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.optString("event").equals(sWaitEvent)) {
                    if(mAsyncTask == ASYNC_TASK_INIT) {
                        // The query had returned a waitEvent, so this event means the data is
                        // ready. The query is rerun through mHandler instead of on the SDK's
                        // calling thread.
                        mHandler.sendEmptyMessage(EVENT_RETRY_GET_HOUSE_LIST);
                        mAsyncTask = -1;
                    } else if(mAsyncTask == ASYNC_TASK_DEL) {
                        // For a pending delete, the event names the house under "identifer"._id.
                        // The delete request is sent again with that id, and on errorCode 0 the
                        // row at mPosition is removed through the handler.
                        JSONObject identifier = jsonObject.optJSONObject("identifer");
                        String houseId = identifier.optString("_id");
                        String sRet = removeHouse(houseId);
                        mAsyncTask = -1;

                        try {
                            JSONObject deleteReply = new JSONObject(sRet);
                            int iRet = deleteReply.optInt("errorCode");
                            if (iRet == 0) {
                                mHandler.sendEmptyMessage(EVENT_REMOVE_REFRESH_ADAPTER_LIST);
                                ToastUtil.showMessage("删除成功");
                            } else {
                                ToastUtil.showMessage(deleteReply.optString("errorMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void onRefreshView() {
        super.onRefreshView();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. SDK callbacks post here so
     * that list and view changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_UPDATE_ADAPTER_LIST:
                    adapter.setList(list);
                    break;
                case EVENT_RETRY_GET_HOUSE_LIST:
                    initHouseList(bSharedList);
                    break;
                case EVENT_UPDATE_BG:
                    // Swaps the list view for the empty-list image whenever the list has no rows.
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
                    // Relies on mPosition still pointing at the row whose delete completed
                    // asynchronously.
                    list.remove(mPosition);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                case COPY_HOUSE_WHAT:
                    activity.finish();
                    break;
                case FAIL_WHAT:
                    Bundle data = msg.getData();
                    ToastUtil.showMessage(data.getString("message"));
                    break;
            }
        }
    };

    /**
     * Returns false if called before onActivityCreated (adapter null), when errorCode is non-zero,
     * or when the reply is not JSON; it returns true on errorCode 0. For example, a reply of
     * {"errorCode":0,"result":{"houses":[{…},{…}]}} clears the list, adds two beans, and posts an
     * adapter update followed by a background update.
     */
    public boolean initHouseList(boolean bSharedHouse) {
        if (null == adapter) {
            return false;
        }

        // Initialises the application environment first when the SDK reports it is not ready.
        if(!MJSdk.getInstance().IsInited()) {
            MyApplication.getInstance().initEnv(activity);
        }

        String strReq;
        if(!bSharedHouse) {
            MJSdkReqBean.SdkQueryMyHouse getHouseList = new MJSdkReqBean.SdkQueryMyHouse();
            strReq = getHouseList.getString();
        } else {
            MJSdkReqBean.SdkQuerySharedHouse getHouseList = new MJSdkReqBean.SdkQuerySharedHouse();
            strReq = getHouseList.getString();
        }

        Log.d("lfjia", "qurey my house list...");
        String response = MJSdk.getInstance().Execute(strReq);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int iRet = jsonObject.optInt("errorCode");
            if (iRet == 0) {
                adapter.getLock().lock();
                list.clear();

                // The waitEvent is stored and mAsyncTask is set to ASYNC_TASK_INIT even when
                // houses came back, so a later matching event reloads the list.
                sWaitEvent = jsonObject.optString("waitEvent");

                JSONObject result = jsonObject.optJSONObject("result");
                JSONArray array = result.optJSONArray("houses");
                mAsyncTask = ASYNC_TASK_INIT;

                // A reply without a "houses" array still counts as success: the list stays empty
                // and the placeholder image is shown.
                if (array == null) {
                    adapter.getLock().unlock();
                    mHandler.sendEmptyMessage(EVENT_UPDATE_BG);
                    return true;
                }

                String sArr = array.toString();
                try {
                    // The array is re-serialised and parsed with fastjson into MJHouseBean
                    // objects.
                    List<MJHouseBean> mArrays = com.alibaba.fastjson.JSONObject.parseArray(sArr, MJHouseBean.class);
                    list.addAll(mArrays);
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
        mHandler.sendEmptyMessage(EVENT_UPDATE_BG);
        return false;
    }

    /**
     * 删除房间
     *
     * @param houseId
     */
    private String removeHouse(final String houseId) {
        // Wraps the id in the request's identifer field and returns the SDK's raw JSON reply
        // unparsed.
        final MJSdkReqBean.SdkDeleteHouse op = new MJSdkReqBean.SdkDeleteHouse();
        op.identifer._id = houseId;
        return MJSdk.getInstance().Execute(op.getString());
    }
    
    /**
     * Shows a confirmation dialog naming the house's village and building number. The delete runs
     * only when the user confirms.
     */
    private void toDeleteHouse(final int position) {
        //Add Dialog
        new JiaBaseDialog(new CallBack() {
            @Override
            public void execute() {
                super.execute();
                // Uses the bean's houseId and falls back to its id when houseId is null or empty.
                String houseId = list.get(position).getHouseId();
                if(houseId == null || houseId.isEmpty())
                    houseId = list.get(position).getId();

                JSONObject jsonObject = null;
                try {
                    String jsonOut = removeHouse(houseId);
                    jsonObject = new JSONObject(jsonOut);
                    int iRet = jsonObject.optInt("errorCode");
                    // errorCode 0 removes the row at once. -2 means the delete is pending: the
                    // reply's waitEvent is stored and SyncResultListener finishes the delete
                    // later. Any other code shows the reply's errorMessage.
                    if(iRet == 0) {
                        list.remove(position);
                        mHandler.sendEmptyMessage(EVENT_REFRESH_ADAPTER_LIST);
                        ToastUtil.showMessage("删除成功");
                        // If the deleted house is the current one, a local
                        // "action_del_current_house" broadcast is sent.
                        if(currentHouse != null && TextUtils.equals(houseId, currentHouse._id)) {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_del_current_house"));
                        }
                    } else if(iRet == -2) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        sWaitEvent = result.getString("waitEvent");
                        mAsyncTask = ASYNC_TASK_DEL;
                        Log.i("jmm", "remove house return -2");
                    } else {
                        ToastUtil.showMessage(jsonObject.optString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, String.format("确定删除%s %s", list.get(position).getVillage(), list.get(position).getBuildingNo()), true).createAndShowDialog(mActivity);
    }

    private void toCopyHouse(final int i) {
        final MJHouseBean copyHouse = list.get(i);
        JiaAddHouseDialog addHouseDialog = new JiaAddHouseDialog(new CallBack<String>() {
            @Override
            public void execute(String data) {
                super.execute();
                // The dialog returns a comma-separated string in the order village, building
                // number, bedrooms, living rooms, washing rooms. For example, "Garden,3,2,1,1"
                // gives village "Garden", buildingNo "3" and counts 2, 1, 1. If a count is not
                // numeric, that field and the ones after it keep the bean's defaults.
                String[] houseInfo = data.split(",");

                MJHouseBean houseBean = new MJHouseBean();
                houseBean.setVillage(houseInfo[0]);
                houseBean.setBuildingNo(houseInfo[1]);
                try{
                    houseBean.setBeddingRooms(Integer.parseInt(houseInfo[2]));
                    houseBean.setLivingRooms(Integer.parseInt(houseInfo[3]));
                    houseBean.setWashingRooms(Integer.parseInt(houseInfo[4]));
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("village", houseBean.getVillage());
                jsonObject.put("buildingNo", houseBean.getBuildingNo());
                jsonObject.put("beddingRooms", houseBean.getBeddingRooms());
                jsonObject.put("livingRooms", houseBean.getLivingRooms());
                jsonObject.put("washingRooms", houseBean.getWashingRooms());
                // The new house description is sent together with the _id of the row being copied.
                createCopyHouse(jsonObject.toJSONString(), copyHouse._id);
            }
        }, copyHouse);
        addHouseDialog.createAndShowDialog(mActivity);
    }
    
    private void createCopyHouse(String houseInfo, String _id) {
        MJSdk.createSurveyFromTemplateId(activity,
                "", "_id", false,
                houseInfo, _id, "_id", false, new MJSdk.CallBackToAppListener() {
                    @Override
                    public void onEvent(String s) {
                        LogUtil.trace("createSurveyFromTemplateId onEvent= " + s);
                        try {
                            // obtainMessage starts with what 0, which matches no handler case. So
                            // errorCode 0 and -1001 post a message that mHandler ignores.
                            int what = 0;
                            JSONObject jsonObject = new JSONObject(s);
                            int errCode = jsonObject.optInt("errorCode");
                            String msg = jsonObject.optString("errorMessage");
                            Message message = mHandler.obtainMessage();
                            switch (errCode) {
                                case 0:
                                    break;
                                // -1000 broadcasts "action_del_current_house" and then closes the
                                // activity through COPY_HOUSE_WHAT.
                                case -1000:
                                    what = COPY_HOUSE_WHAT;
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_del_current_house"));
                                    message.what = what;
                                    break;
                                case -1001:
                                    break;
                                default:
                                    // Any other code shows a fixed failure text, with the SDK's
                                    // errorMessage appended after a comma when it is non-empty.
                                    what = FAIL_WHAT;
                                    message.what = what;
                                    Bundle data = new Bundle();
                                    String text = "复制量房失败，请重试";
                                    if(!TextUtils.isEmpty(msg)) {
                                        text += "，" + msg;
                                    }
                                    data.putString("message", text);
                                    message.setData(data);
                                    break;
                            }
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
