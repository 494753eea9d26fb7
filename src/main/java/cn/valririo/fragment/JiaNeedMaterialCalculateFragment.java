/*
 * Shows a house's saved material calculations grouped by room, as an expandable list whose groups
 * stay open. getData asks the SDK for results on creation and on every refresh. The SDK's JSON
 * reply is parsed into per-material entries, regrouped by room into needMaterialList, and then
 * signalled to MyHandler. The handler either redraws the list or shows a failure message. The
 * field and the message hand-off are the only link between the callback and the UI.
 */
package cn.valririo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.NeedMaterialCalculateAdapter;
import cn.valririo.bean.JiaMaterialCalculate;
import cn.valririo.bean.JiaMaterialCalculateChild;
import cn.valririo.bean.JiaNeedMaterialCalculateBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.LogUtil;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按需计算：把房屋已保存的材料计算结果按房间分组显示，每个房间下列出需要的材料和数量。
 * 数据和自由计算页一样来自 queryCalculateAmountWithHouseId（按主材分组），这里换成按房间分组。
 */
@SuppressLint("ValidFragment")
public class JiaNeedMaterialCalculateFragment extends BaseFragment {

	/**
	 * May be null; getData then skips the query and shows only the empty hint.
	 */
	private MJHouseBean houseBean;
	private ExpandableListView expandable_list_view;
	private TextView txt_no_material;
	private NeedMaterialCalculateAdapter adapter;
	private List<JiaNeedMaterialCalculateBean> needMaterialList;

	public JiaNeedMaterialCalculateFragment(MJHouseBean houseBean) {
		this.houseBean = houseBean;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		expandable_list_view = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
		txt_no_material = (TextView) view.findViewById(R.id.txt_no_material);

		// SDK 的结果都发到这个 handler，界面在创建它的线程更新
		mHandler = new MyHandler();
		// activity and view come from BaseFragment and must be set before this runs.
		adapter = new NeedMaterialCalculateAdapter(activity);
		expandable_list_view.setAdapter(adapter);
		// 分组一直展开，点击分组不收起
		expandable_list_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true marks the click as handled, so ExpandableListView's own
				// expand/collapse toggle never runs.
				return true;
			}
		});

		// 本页是第 0 页，首次选中时没有 onRefreshView，这里先读一次
		getData();
	}

	@Override
	public void onRefreshView() {
		super.onRefreshView();
		// The saved results are fetched again on every refresh, not reused.
		getData();
	}

	/**
	 * 读取已保存的计算结果
	 */
	private void getData() {
		// 没有房屋时只显示空提示
		if (houseBean == null) {
			// Clearing the list first makes showData fall into its empty branch.
			needMaterialList = null;
			showData();
			return;
		}
		MJSdk.getInstance();
		MJSdk.queryCalculateAmountWithHouseId(houseBean._id, "_id", "HOUSE_DESIGN", "", new MJSdk.CallBackToAppListener() {

			// All view updates go through mHandler; this callback only parses data and posts a
			// message.
			@Override
			public void onEvent(String result) {
				LogUtil.trace("queryCalculateAmountWithHouseId onEvent= " + result);

				try {
					JSONObject jsonObject = new JSONObject(result);

					int errorCode = jsonObject.optInt("errorCode");
					String errorMessage = jsonObject.optString("errorMessage");

					// obtainMessage starts with what = 0, and a message left at 0 falls to the
					// handler's default case.
					Message msg = mHandler.obtainMessage();
					// The do/while(false) lets each branch leave with break and share the single
					// send below; return skips the send entirely.
					do {
						if (errorCode == 0) {
							msg.what = GET_NEED_MATERIAL_WHAT;

							JSONObject resultJSONObject = jsonObject.optJSONObject("result");
							List<JiaMaterialCalculate> materialCalculateList = null;
							if (resultJSONObject != null) {
								// A missing "result" leaves the list null, which groupByRoom turns
								// into an empty list, so the empty hint shows.
								materialCalculateList = com.alibaba.fastjson.JSONObject.parseArray(resultJSONObject.optString("calculate"), JiaMaterialCalculate.class);
							}
							// Assigned before the message is sent, so showData, running later on
							// the handler's thread, reads the new list.
							needMaterialList = groupByRoom(materialCalculateList);
							break;
						}

						if (errorCode == -1201) {
							// -1201 ends without any message, so the screen keeps its current
							// contents and no toast appears.
							return;
						}

						if (errorCode == -1001 || errorCode == -1000) {
							// -1000 and -1001 send a message with what still 0, so the handler
							// does nothing and the old list stays.
							break;
						}
						msg.what = FAIL_WHAT;

						Bundle bundle = new Bundle();
						// A positive code shows the fixed failure text, plus a comma and
						// errorMessage when one exists. Any other negative code shows errorMessage
						// alone, which may be empty.
						if (errorCode > 0) {
							bundle.putString("message", "读取材料数据失败" + (TextUtils.isEmpty(errorMessage) ? "" : ("，" + errorMessage)));
						} else {
							bundle.putString("message", errorMessage);
						}
						msg.setData(bundle);

					} while (false);

					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					// Malformed JSON is only printed; no message is sent.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 按主材分组的结果换成按房间分组，房间按第一次出现的顺序排列。
	 * 房间没有自己的规格时用主材的规格。
	 */
	private List<JiaNeedMaterialCalculateBean> groupByRoom(List<JiaMaterialCalculate> materialCalculateList) {
		List<JiaNeedMaterialCalculateBean> rooms = new ArrayList<JiaNeedMaterialCalculateBean>();
		if (materialCalculateList == null) {
			return rooms;
		}
		// LinkedHashMap keeps rooms in first-seen order. Example: material A lists Kitchen and
		// Bath, and material B lists Bath, giving Kitchen[A] followed by Bath[A, B].
		Map<String, JiaNeedMaterialCalculateBean> roomMap = new LinkedHashMap<String, JiaNeedMaterialCalculateBean>();
		for (JiaMaterialCalculate material : materialCalculateList) {
			if (material.materialAmountList == null) {
				continue;
			}
			for (JiaMaterialCalculateChild child : material.materialAmountList) {
				// A null room name is merged with "" into a single group.
				String roomName = child.name == null ? "" : child.name;
				JiaNeedMaterialCalculateBean room = roomMap.get(roomName);
				if (room == null) {
					room = new JiaNeedMaterialCalculateBean();
					room.roomName = roomName;
					room.materials = new ArrayList<JiaNeedMaterialCalculateBean.NeedMaterialCalculateItem>();
					roomMap.put(roomName, room);
				}
				JiaNeedMaterialCalculateBean.NeedMaterialCalculateItem item = new JiaNeedMaterialCalculateBean.NeedMaterialCalculateItem();
				item.materialName = material.name;
				item.amount = parseAmount(child.amount);
				item.unit = child.unit == null ? "" : child.unit;
				// Example: a child with an empty specification under a material specified as
				// 600×600 shows 600×600.
				item.specification = TextUtils.isEmpty(child.specification) ? material.specification : child.specification;
				room.materials.add(item);
			}
		}
		rooms.addAll(roomMap.values());
		return rooms;
	}

	/**
	 * 数量是字符串，读不出时按 0
	 */
	private double parseAmount(String amount) {
		// " 12.5 " trims to 12.5, while "12m" and null both give 0.
		if (TextUtils.isEmpty(amount)) {
			return 0;
		}
		try {
			return Double.parseDouble(amount.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 显示按房间分组的材料
	 */
	private void showData() {
		// 列表为空时显示提示，隐藏列表
		if (null != needMaterialList && needMaterialList.size() != 0) {
			txt_no_material.setVisibility(View.GONE);
			expandable_list_view.setVisibility(View.VISIBLE);

			// The adapter must hold the groups before expandGroup can open them.
			adapter.setData(needMaterialList);

			for (int i = 0; i < needMaterialList.size(); i++) {
				expandable_list_view.expandGroup(i);
			}
			// Removing the arrow indicator fits groups that can never collapse.
			expandable_list_view.setGroupIndicator(null);
		} else {
			txt_no_material.setVisibility(View.VISIBLE);
			expandable_list_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Created in onActivityCreated, so it is bound to the main thread's Looper, and handleMessage
	 * can touch views.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_NEED_MATERIAL_WHAT:
					showData();
					break;
				case FAIL_WHAT:
					Bundle bundle = msg.getData();
					ToastUtil.showMessage(bundle.getString("message"));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * MyHandler 的消息码，都不为 0，没设置 what 的消息被忽略
	 */
	public final int FAIL_WHAT = 21;
	public final int GET_NEED_MATERIAL_WHAT = 111;
	MyHandler mHandler;

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_need_material_calculate_fragment;
	}
}
