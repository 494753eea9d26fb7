/*
 * Shows a house's saved material calculation records in an expandable list, and lets the user
 * open, add or delete them through MJSdk. Each SDK request parses its JSON reply in a callback and
 * posts a Message to MyHandler, and every screen update happens in handleMessage. The fields
 * materialCalculateList, materialList and groupIndex are shared between the list clicks, the SDK
 * callbacks and the handler. The handler and adapter are built in onActivityCreated, and a group's
 * index is stored before any delete or specification step reads it.
 */
package cn.valririo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalreza.lib.JMMViewBaseActivity;
import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.MaterialCalculateAdapter;
import cn.valririo.bean.JiaMaterialCalculate;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.dialog.JiaAddMaterialDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.listener.OnViewItemClickListener;
import cn.valririo.listener.OnViewItemLongClickListener;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.widget.CustomTextPicker;

import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's fragment-constructor check is suppressed because houseBean arrives through a constructor
 * argument rather than through an arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class JiaFreedomMaterialCalculateFragment extends BaseFragment {
	
	/**
	 * The _id of this house is sent with every SDK request the fragment makes.
	 */
	private MJHouseBean houseBean;
	private ExpandableListView expandable_list_view;
	private ImageView add_material, img_add_material_hint;
	private MaterialCalculateAdapter adapter;
	private List<JiaMaterialCalculate> materialCalculateList;
	private List<JiaMaterialCalculate> materialList;
	
	/**
	 * Position of the record being acted on, read later by deleteData and showSpecification; it is
	 * set to -1 after a successful delete.
	 */
	private int groupIndex;
	private CustomTextPicker customTextPicker;
	
	public JiaFreedomMaterialCalculateFragment(MJHouseBean houseBean) {
		this.houseBean = houseBean;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The fields are filled from view, which BaseFragment must have inflated from
		// getLayoutResId before this callback runs.
		expandable_list_view = (ExpandableListView) view.findViewById(R.id.expandable_list_view);
		add_material = (ImageView) view.findViewById(R.id.add_material);
		img_add_material_hint = (ImageView) view.findViewById(R.id.img_add_material_hint);
		
		// The handler has to exist before any data request, since every SDK callback posts through
		// it; built here with no Looper argument, it handles messages on the thread that calls
		// onActivityCreated.
		mHandler = new MyHandler();
		adapter = new MaterialCalculateAdapter(activity);
		
		expandable_list_view.setAdapter(adapter);

		initListener();
	}
	
	@Override
	public void onRefreshView() {
		super.onRefreshView();
		// Every refresh reloads the saved records from the SDK instead of reusing the list already
		// held.
		getData();
	}
	
	private void initListener() {
		
		adapter.setOnViewItemLongClickListener(new OnViewItemLongClickListener<Integer>() {
			@Override
			public void onClick(View v, Integer groupIndex) {
				// Only a long press on the group row asks for confirmation; the dialog's callback
				// runs deleteData, which reads the groupIndex stored just before.
				if (v.getId() == R.id.layout_group_item) {
					
					JiaFreedomMaterialCalculateFragment.this.groupIndex = groupIndex;
					
					new JiaBaseDialog(new CallBack() {
						@Override
						public void execute() {
							deleteData();
						}
					}, String.format("您确定要删除%s的计算记录吗", materialCalculateList.get(groupIndex).name), true).createAndShowDialog(activity);
				}
			}
		});
		
		adapter.setOnViewItemClickListener(new OnViewItemClickListener<Integer>() {
			@Override
			public void onClick(View v, Integer groupIndex) {
				// The index is stored because an SDK reply of -1100 to openView later makes
				// showSpecification read this same entry.
				JiaFreedomMaterialCalculateFragment.this.groupIndex = groupIndex;
				
				openView(materialCalculateList.get(groupIndex)._id);
			}
		});
		
		expandable_list_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes group taps, so the groups that showData expands can't be
				// collapsed by tapping.
				return true;
			}
		});
		
		add_material.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMaterialData();
			}
		});
	}
	
	private void deleteData() {
		MJSdk.getInstance();
		MJSdk.delMaterialCalculateWithHouseId(houseBean._id, "_id", "HOUSE_DESIGN", materialCalculateList.get(groupIndex)._id, new MJSdk.CallBackToAppListener() {
			
			@Override
			public void onEvent(String result) {
				LogUtil.trace("delMaterialCalculateWithHouseId onEvent= " + result);
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					int errorCode = jsonObject.optInt("errorCode");
					String errorMessage = jsonObject.optString("errorMessage");
					
					Message msg = mHandler.obtainMessage();
					// The do-while(false) lets each case break out and skip the failure block
					// below; a return skips sending any message at all.
					do {
						if (errorCode == 0) {
							msg.what = DELETE_MATERIAL_SUCCEED_WHAT;
							break;
						}
						
						if (errorCode == -1201) {
							// For -1201 the callback ends without posting anything.
							return;
						}
						
						if (errorCode == -1001 || errorCode == -1000) {
							// For -1001 or -1000 the message keeps the what value it had from
							// obtainMessage, normally 0, which matches no case in MyHandler and so
							// changes nothing on screen.
							break;
						}
						msg.what = FAIL_WHAT;
						
						Bundle bundle = new Bundle();
						
						// With a positive code the fixed text comes first, followed by "，" and
						// errorMessage only if errorMessage is non-empty; with zero or a negative
						// code errorMessage is shown alone, even if empty.
						if (errorCode > 0) {
							bundle.putString("message", "删除主材数据失败" + (TextUtils.isEmpty(errorMessage) ? "" : ("，" + errorMessage)));
						} else {
							bundle.putString("message", errorMessage);
						}
						msg.setData(bundle);
						
					} while (false);
					
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showAddMaterialDialog() {
		new JiaAddMaterialDialog(new CallBack<Integer>(){
			@Override
			public void execute(int position) {
				super.execute(position);
				// The chosen position indexes materialList, so it becomes the current list;
				// showSpecification then reads the specifications of the picked material.
				materialCalculateList = materialList;
				groupIndex = position;
				openView(materialCalculateList.get(position)._id);
			}
		}, materialList).createAndShowDialog(activity);
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		getChildData();
	}
	
	/**
	 * 获取可用主材数据
	 */
	private void getMaterialData() {
		MJSdk.getInstance();
		// Unlike the other requests this one sends no house id, only an empty material id.
		MJSdk.queryCalculateDataWithMaterialId("", new MJSdk.CallBackToAppListener() {
			
			@Override
			public void onEvent(String result) {
				LogUtil.trace("queryCalculateDataWithMaterialId onEvent= " + result);
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					int errorCode = jsonObject.optInt("errorCode");
					String errorMessage = jsonObject.optString("errorMessage");
					
					Message msg = mHandler.obtainMessage();
					do {
						if (errorCode == 0) {
							msg.what = GET_MATERIAL_WHAT;
							
							JSONObject resultJSONObject = jsonObject.optJSONObject("result");
							// This stores the available materials in materialList; materialCalculateList
							// takes them only once one is chosen. The add dialog and its position
							// callback index into this list, not into the calculated list shown in the view.
							materialList = com.alibaba.fastjson.JSONObject.parseArray(resultJSONObject.optString("materials"), JiaMaterialCalculate.class);
							
							break;
						}
						
						if (errorCode == -1201) {
							return;
						}
						
						// This uses the same code handling as deleteData; the dialog opens only
						// after GET_MATERIAL_WHAT reaches the handler.
						if (errorCode == -1001 || errorCode == -1000) {
							break;
						}
						msg.what = FAIL_WHAT;
						
						Bundle bundle = new Bundle();
						
						if (errorCode > 0) {
							bundle.putString("message", "读取主材数据失败" + (TextUtils.isEmpty(errorMessage) ? "" : ("，" + errorMessage)));
						} else {
							bundle.putString("message", errorMessage);
						}
						msg.setData(bundle);
						
					} while (false);
					
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 获取已添加的清单
	 */
	private void getChildData() {
		MJSdk.getInstance();
		MJSdk.queryCalculateAmountWithHouseId(houseBean._id, "_id", "HOUSE_DESIGN", "", new MJSdk.CallBackToAppListener() {
			
			@Override
			public void onEvent(String result) {
				LogUtil.trace("queryCalculateAmountWithHouseId onEvent= " + result);
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					int errorCode = jsonObject.optInt("errorCode");
					String errorMessage = jsonObject.optString("errorMessage");
					
					Message msg = mHandler.obtainMessage();
					do {
						if (errorCode == 0) {
							msg.what = GET_MATERIAL_CHILD_WHAT;
							
							JSONObject resultJSONObject = jsonObject.optJSONObject("result");
							// This replaces the whole displayed list with the records from the
							// reply's "calculate" array.
							materialCalculateList = com.alibaba.fastjson.JSONObject.parseArray(resultJSONObject.optString("calculate"), JiaMaterialCalculate.class);
							break;
						}
						
						if (errorCode == -1201) {
							return;
						}
						
						if (errorCode == -1001 || errorCode == -1000) {
							break;
						}
						msg.what = FAIL_WHAT;
						
						Bundle bundle = new Bundle();
						
						if (errorCode > 0) {
							bundle.putString("message", "读取主材数据失败" + (TextUtils.isEmpty(errorMessage) ? "" : ("，" + errorMessage)));
						} else {
							bundle.putString("message", errorMessage);
						}
						msg.setData(bundle);
						
					} while (false);
					
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 显示主材数据
	 */
	private void showData() {
		// A null or empty list shows the hint image in place of the list.
		if (null != materialCalculateList && materialCalculateList.size() != 0) {
			img_add_material_hint.setVisibility(View.GONE);
			expandable_list_view.setVisibility(View.VISIBLE);
			
			adapter.setData(materialCalculateList);
			
			// Each group is expanded here because group taps are consumed and can't expand them.
			for (int i = 0; i < materialCalculateList.size(); i++) {
				expandable_list_view.expandGroup(i);
			}
			
			// Passing null removes the group arrow, which has no use when groups can't collapse.
			expandable_list_view.setGroupIndicator(null);
		} else {
			img_add_material_hint.setVisibility(View.VISIBLE);
			expandable_list_view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 打开计算器
	 */
	private void openView(String materialId) {
		MJSdk.getInstance();
		// Each reply code picks a handler case: -1100 asks for a specification, -1000 reloads the
		// saved records, and -1200 opens the help screen; 0 and -1001 post a message no case
		// handles.
		MJSdk.calculateMaterialAmountWithHouseId(activity, houseBean._id, "_id", "HOUSE_DESIGN", materialId, true, new MJSdk.CallBackToAppListener() {
			
			@Override
			public void onEvent(String result) {
				LogUtil.trace("calculateMaterialAmountWithHouseId onEvent= " + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					int errorCode = jsonObject.optInt("errorCode");
					String errorMessage = jsonObject.optString("errorMessage");
					
					Message msg = mHandler.obtainMessage();
					do {
						if (errorCode == 0) {
							break;
						}
						
						if (errorCode == -1100) {
							msg.what = SHOW_MATERIAL_SPECIFICATION_WHAT;
							break;
						}
						
						if (errorCode == -1000) {
							msg.what = BACK_MATERIAL_SPECIFICATION_WHAT;
							
							break;
						}
						
						if (errorCode == -1200) {
							msg.what = OPEN_SOS_HELP_WHAT;
							Bundle bundle = new Bundle();
							JSONObject resultJSONObject = jsonObject.optJSONObject("result");
							bundle.putString("url", resultJSONObject.optString("url"));
							msg.setData(bundle);
							
							break;
						}
						

						// Here -1000 has its own case above, so only -1001 falls through to the
						// silent break.
						if (errorCode == -1201) {
							return;
						}
						
						if (errorCode == -1001) {
							break;
						}
						msg.what = FAIL_WHAT;
						
						Bundle bundle = new Bundle();
						if (errorCode > 0) {
							bundle.putString("message", "打开计算模型失败" + (TextUtils.isEmpty(errorMessage) ? "" : ("，" + errorMessage)));
						} else {
							bundle.putString("message", errorMessage);
						}
						msg.setData(bundle);
						
					} while (false);
					
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 显示主材规格 
	 */
	private void showSpecification() {
		// The picker is built on the SDK's base activity rather than on this fragment's activity.
		JMMViewBaseActivity jiaBaseActivity = MJSdk.getInstance().pSdkBaseActivity;
		customTextPicker = new CustomTextPicker(jiaBaseActivity, true, new CustomTextPicker.ResultHandler() {
			
			@Override
			public void handle(TextView tv, String text) {
				// The picked text goes to the SDK together with the _id at groupIndex, so
				// groupIndex must not change while the picker is open.
				selectedSpecification(text, materialCalculateList.get(groupIndex)._id);
			}
		});
		customTextPicker.setIsLoop(false);
		customTextPicker.setContent(materialCalculateList.get(groupIndex).specifications);
		customTextPicker.setTitle("主材规格");
		customTextPicker.show(null);
	}
	
	private void selectedSpecification(String selectedSpecification, String materialId) {
		MJSdk.getInstance();
		// A null callback means the result of this call is never observed.
		MJSdk.calculateChooseSpecificationComplete(selectedSpecification, materialId, null);
	}
	
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_MATERIAL_WHAT:
					showAddMaterialDialog();
					break;
				case GET_MATERIAL_CHILD_WHAT:
					showData();
					break;
				case SHOW_MATERIAL_SPECIFICATION_WHAT:
					showSpecification();
					break;
				case BACK_MATERIAL_SPECIFICATION_WHAT:
					// Reloading the saved records lets a calculation that was just finished or
					// changed show up in the list.
					getChildData();
					break;
				case OPEN_SOS_HELP_WHAT:
					IntentUtil.getInstance().toJiaSosHelpActivitys(activity, "http://server.example/files/tutorial/video_mjzx.html");
					break;
				case DELETE_MATERIAL_SUCCEED_WHAT:
					ToastUtil.showMessage("删除成功。");
					// The row is removed from the adapter directly instead of reloading;
					// groupIndex then goes to -1 until a new row is picked.
					adapter.deleteGroupData(groupIndex);
					groupIndex = -1;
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
	 * These final ints have literal initializers, so they are constant expressions and may be used
	 * as case labels in MyHandler.
	 */
	public final int FAIL_WHAT = 21;
	public final int GET_MATERIAL_WHAT = 110;
	public final int GET_MATERIAL_CHILD_WHAT = 111;
	public final int SHOW_MATERIAL_SPECIFICATION_WHAT = 112;
	public final int BACK_MATERIAL_SPECIFICATION_WHAT = 113;
	public final int DELETE_MATERIAL_SUCCEED_WHAT = 114;
	public final int OPEN_SOS_HELP_WHAT = 131;
	MyHandler mHandler;

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_freedom_material_calculate_fragment;
	}
}
