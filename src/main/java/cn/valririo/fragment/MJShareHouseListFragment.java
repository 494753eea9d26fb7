/*
 * Shows the houses returned by the SDK's shared-house query in a grid and keeps that list in step
 * with SDK events. initHouseList runs the query synchronously through MJSdk.Execute, parses
 * result.houses with Gson into mHouseList, and posts EVENT_UPDATE_ADAPTER_LIST so that mHandler
 * hands the list to the adapter. SyncResultListener re-runs the query on a finished close_house
 * event or an async_cmd_house_sync event. A long press asks for confirmation and then sends
 * delete_house. reloadList can arrive before onActivityCreated has built the list; Reinit then
 * only sets bNeedInited, which onActivityCreated checks to run the first load.
 */
package cn.valririo.fragment;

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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MJShareHouseListFragment extends MJListOnHomeFragment {

	private final int EVENT_UPDATE_ADAPTER_LIST = 0;
	private final int EVENT_RETRY_GET_HOUSE_LIST = 1;
	
	private ListView house_list_pending;
	private GridView house_list_handled;
	private List<MJHouseBean> mHouseList;
	private MJHouseGridAdapter mHouseAdapter;
	private SyncResultListener mSyncListener;
	/**
	 * Set by Reinit when it is called before mHouseList exists; onActivityCreated reads it once to
	 * do the deferred first load.
	 */
	private boolean bNeedInited = false;
	
	/**
	 * Static, so every instance of this fragment shares one write lock. initHouseList calls from
	 * the UI, the SDK listener or mHandler therefore run one at a time, even across instances.
	 */
	private static final ReadWriteLock rwl = new ReentrantReadWriteLock();
	private static final Lock writeLock = rwl.writeLock();
	
	private int retry = 20;
	
	@Override
	public void reloadList(){
		Reinit();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		house_list_handled = (GridView) view.findViewById(R.id.house_list_handled);
		mHouseList = new ArrayList<MJHouseBean>();
		mHouseAdapter = new MJHouseGridAdapter(activity, mHouseList);
		house_list_handled.setAdapter(mHouseAdapter);
		mSyncListener = new SyncResultListener();
		// Registered before the optional first load, so SDK sync events arriving afterwards
		// trigger a reload; onDestroy and the item-click handler unregister it.
		MJSdk.getInstance().regMessageListener(mSyncListener);
		if (bNeedInited){
			initHouseList(true);
		}
		house_list_handled.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// A tap on any item unregisters the SDK listener and clears the field. From then
				// on SDK events no longer reload the list, and onDestroy skips unregistering.
				if (mSyncListener != null){
					MJSdk.getInstance().unregMessageListener(mSyncListener);
					mSyncListener = null;
				}
				MJHouseBean house = mHouseList.get(position);
			}
		});
		house_list_handled.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					final int position, long id) {
				final MJHouseBean target = mHouseList.get(position);
				new JiaBaseDialog(new CallBack() {
					public void execute() {
						super.execute();
						MJHouseBean house = target;
						JSONObject obj = new JSONObject();
						try {
							obj.put("ns", "house");
							obj.put("cmd", "delete_house");
							// A non-empty _id is sent as "id"; when _id is null or empty the
							// request falls back to "localId".
							if (house._id != null && !house._id.isEmpty())
								obj.put("id", house._id);
							else
								obj.put("localId", house.localId);
							String req = obj.toString();
							Log.d("demo", "req:" + req);
							String ret = MJSdk.getInstance().Execute(req);
							Log.d("demo","ret:" + ret);
							// Removes the house that was long-pressed, only when the SDK reports
							// errorCode 0.
							if (new JSONObject(ret).optInt("errorCode") == 0){
								mHouseList.remove(house);
								mHouseAdapter.notifyDataSetChanged();
								ToastUtil.showMessage("删除成功");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, String.format("确定删除%s %s",mHouseList.get(position).village, mHouseList.get(position).buildingNo),true)
				.createAndShowDialog(activity);

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (mSyncListener != null)
			MJSdk.getInstance().unregMessageListener(mSyncListener);
	}
	
	public void Reinit(){
		// mHouseList is null until onActivityCreated runs, so an early reload is recorded instead
		// of executed.
		if (mHouseList == null){
			bNeedInited = true;
			return;
		}
		mHouseList.clear();
		initHouseList(false);
		bNeedInited = false;
	}
	
	/**
	 * Returns true when errorCode is 0, even with no "houses" array in the result or an unparsable
	 * one. Returns false for a reply that is not JSON or has a nonzero code.
	 */
	private boolean initHouseList(boolean useBuffer){
		writeLock.lock();
		mHouseList.clear();
        // Initializes the app environment first when the SDK reports it is not yet initialized, so
        // the query below is not sent to an uninitialized SDK.
        if (!MJSdk.getInstance().IsInited()){
            MyApplication.getInstance().initEnv(activity);
        }
        MJSdkReqBean.SdkQuerySharedHouse req = new MJSdkReqBean.SdkQuerySharedHouse();
        String ret = MJSdk.getInstance().Execute(req.getString());
		try {
			JSONObject retobj = new JSONObject(ret);
			if (retobj.optInt("errorCode") == 0){
				// getJSONObject throws when "result" is missing; the outer catch handles that and
				// the method returns false. A missing "houses" array instead returns true with the
				// list left empty.
				JSONArray arr = retobj.getJSONObject("result").optJSONArray("houses");
				if (arr == null){
					writeLock.unlock();
					return true;
				}
				String result = arr.toString();
				try{
					List<MJHouseBean> houses = GSONUtil.gson.fromJson(result,
							new TypeToken<List<MJHouseBean>>() {}.getType());
					mHouseList.addAll(houses);
					// The adapter is updated through mHandler, so setList runs on the looper
					// thread the handler was bound to when the fragment was constructed, not on
					// the SDK listener's thread that may be calling this method.
					mHandler.sendEmptyMessage(EVENT_UPDATE_ADAPTER_LIST);
				}catch(JsonSyntaxException e){
					e.printStackTrace();
				}
				// Reached whether or not Gson succeeded, so a malformed houses array still returns
				// true with an empty list.
				writeLock.unlock();
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		writeLock.unlock();
		return false;
	}
	
	private class SyncResultListener implements MJSdk.MessageListener{
		@Override
		public void onSdkEvent(String message) {
			Log.d("mjdemo","sdk event:" + message);
			try {
				JSONObject msgobj = new JSONObject(message);
				String cmd = msgobj.optString("cmd");
				// Only a close_house event with status "finished" reloads; other statuses are
				// ignored. optString gives "" for a missing cmd, so such messages match neither
				// branch.
				if (cmd.equals("close_house")){
					String status = msgobj.optString("status");
					if (status.equals("finished")){
						initHouseList(true);
					}
				}else if (cmd.equals("async_cmd_house_sync")){
					initHouseList(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.myhouse_layout;
	}

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case EVENT_UPDATE_ADAPTER_LIST:
				// Hands the adapter the same list object that initHouseList filled.
				mHouseAdapter.setList(mHouseList);
				break;
			case EVENT_RETRY_GET_HOUSE_LIST:
				// Re-runs the query on this handler's thread when EVENT_RETRY_GET_HOUSE_LIST
				// arrives.
				initHouseList(true);
				break;
			}
		}
	};
}
