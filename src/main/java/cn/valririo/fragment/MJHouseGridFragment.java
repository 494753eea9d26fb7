/*
 * Lists the user's houses in a grid, loads them synchronously from the SDK, and reloads them when
 * the SDK reports a house sync or a finished close. The constructor registers a
 * SyncResultListener, onActivityCreated builds the list and adapter and loads them, and Reinit
 * either reloads later or defers the load until the view exists. Each load clears mHouseList under
 * the adapter's lock, parses the houses array with Gson, and posts a handler message so that the
 * adapter receives the list. A long press asks for confirmation and deletes the house through the
 * SDK, removing it locally only when the SDK returns errorCode 0.
 */
package cn.valririo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.MJHouseGridAdapter;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.common.CallBack;
import cn.valririo.dialog.JiaBaseDialog;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.GSONUtil;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示我的设计列表
 *
 */
@SuppressLint("ValidFragment")
public class MJHouseGridFragment extends MJListOnHomeFragment {
    private ListView house_list_pending;
    private GridView house_list_handled;
    private MJHouseGridAdapter mHouseAdapter;
    private List<MJHouseBean> mHouseList;
    private final int EVENT_UPDATE_ADAPTER_LIST = 0x00;
    private final int EVENT_RETRY_GET_HOUSE_LIST = 0x01;
    private SyncResultListener mSyncListener;
    /**
     * Stays true until a Reinit runs after the list exists. A Reinit before onActivityCreated
     * keeps it true, so creation performs the load.
     */
    private boolean bNeedInited = true;
    /**
     * Passed only to the first load in onActivityCreated; every later load passes false.
     */
    private boolean bSharedList = false;


    public MJHouseGridFragment(boolean bSharedList) {
        super();
        this.bSharedList = bSharedList;
        mSyncListener = new SyncResultListener();
        // Registered at construction, and unregistered in onDestroy or on the first item click.
        MJSdk.getInstance().regMessageListener(mSyncListener);
    }

    @Override
    public void reloadList() {
        Reinit();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        house_list_handled = (GridView) view.findViewById(R.id.house_list_handled);
        mHouseList = new ArrayList<MJHouseBean>();
        // The adapter gets the same list object that loads fill and deletes shrink.
        mHouseAdapter = new MJHouseGridAdapter(activity, mHouseList);
        house_list_handled.setAdapter(mHouseAdapter);
        if (bNeedInited) {
            initHouseList(bSharedList);
        }
		house_list_handled.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
				// After the first item click, SDK events no longer reload the list, and onDestroy
				// finds the listener null and skips unregistering.
				if (mSyncListener != null) {
					MJSdk.getInstance().unregMessageListener(mSyncListener);
					mSyncListener = null;
				}
				final MJHouseBean bean = mHouseList.get(i);
			}
		});
        house_list_handled.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                final MJHouseBean target = mHouseList.get(position);
                new JiaBaseDialog(new CallBack() {
                    @Override
                    public void execute() {
                        super.execute();

                        MJHouseBean bean = target;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("ns", "house");
                            jsonObject.put("cmd", "delete_house");
                            // A house with a server id is deleted by that id. One with a null or
                            // empty _id falls back to its localId.
                            if (bean._id == null || bean._id.isEmpty()) {
                                jsonObject.put("localId", bean.localId);
                            } else {
                                jsonObject.put("id", bean._id);
                            }
                            String req = jsonObject.toString();
                            Log.d("demo", "req:" + req);
                            // Execute returns the reply string directly, and it is parsed below. A
                            // reply that is not JSON is caught as JSONException, and the list is
                            // left as it is.
                            String info = MJSdk.getInstance().Execute(req);
                            Log.d("demo", "ret:" + info);
                            // Removes the long-pressed house only when the SDK reports errorCode 0.
                            if (new JSONObject(info).optInt("errorCode") == 0) {
                                mHouseList.remove(bean);
                                mHouseAdapter.notifyDataSetChanged();
                                ToastUtil.showMessage("删除成功");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, String.format("确定删除%s %s", mHouseList.get(position).village, mHouseList.get(position).buildingNo), true).createAndShowDialog(activity);
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSyncListener != null) {
            MJSdk.getInstance().unregMessageListener(mSyncListener);
        }
    }

    /**
     * Before onActivityCreated the list is null, so only the flag is set and the load happens on
     * creation. Afterwards the list is cleared and reloaded while holding the adapter's lock.
     * initHouseList takes that lock again, so it must allow the same thread to re-enter.
     */
    public void Reinit() {
        if (mHouseList == null) {
            bNeedInited = true;
            return;
        }
        mHouseAdapter.getLock().lock();
        mHouseList.clear();
        initHouseList(false);
        bNeedInited = false;
        mHouseAdapter.getLock().unlock();
        return;
    }

    /**
     * Returns true when the SDK reports errorCode 0, even if the houses array is absent or Gson
     * fails. It returns false on any other errorCode, or when the reply is not JSON or lacks
     * result. Each exit releases the adapter lock, and the list stays cleared on failure.
     */
    private boolean initHouseList(boolean bShared) {

        mHouseAdapter.getLock().lock();
        mHouseList.clear();

        //简单初始化
        if (!MJSdk.getInstance().IsInited()) {
            MyApplication.getInstance().initEnv(activity);
        }

        String req = new MJSdkReqBean.SdkQueryMyHouse().getString();
        Log.d("lfjia", "qurey my house list...");
        String info = MJSdk.getInstance().Execute(req);
        try {
            final JSONObject all = new JSONObject(info);
            if (all.optInt("errorCode") == 0) {
                JSONArray result = all.getJSONObject("result").optJSONArray("houses");
                // A missing houses array leaves the list empty and sends no adapter update.
                if (result == null) {
                    mHouseAdapter.getLock().unlock();
                    return true;
                }

                String resultStr = result.toString();
                try {
                    List<MJHouseBean> dataList = GSONUtil.gson.fromJson(resultStr,
                            new TypeToken<List<MJHouseBean>>() {
                            }.getType());

                    mHouseList.addAll(dataList);
                    // The adapter receives the list through mHandler rather than directly, so
                    // setList runs on the handler's thread.
                    mHandler.sendEmptyMessage(EVENT_UPDATE_ADAPTER_LIST);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                mHouseAdapter.getLock().unlock();
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mHouseAdapter.getLock().unlock();
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.myhouse_layout;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_UPDATE_ADAPTER_LIST:
                    mHouseAdapter.setList(mHouseList);
                    break;
                case EVENT_RETRY_GET_HOUSE_LIST:
                    initHouseList(false);
                    break;
            }
        }
    };

    private class SyncResultListener implements MJSdk.MessageListener {
        @Override
        public void onSdkEvent(String event) {
            Log.d("mjdemo", "sdk event:" + event);
            try {
                JSONObject json = new JSONObject(event);
                String cmd = json.optString("cmd");
                // Only a close_house event with status finished, or any async_cmd_house_sync
                // event, triggers a reload. Other commands and statuses are ignored, and events
                // that are not JSON are caught.
                if (cmd.equals("close_house")) {
                    String status = json.optString("status");
                    if (status.equals("finished")) {
                        initHouseList(false);
                    }
                } else if (cmd.equals("async_cmd_house_sync")) {
                    initHouseList(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
