/*
 * Collects a house's community name, building number and room counts and saves them in one of
 * three ways. If a template house type is set, it posts a copy request to the server and then
 * opens the MJSdk survey editor on the returned id. If an existing house was passed in, it updates
 * that house through MJSdk. Otherwise it asks MJSdk to create a new survey. SDK callbacks parse a
 * JSON reply and post message codes to MyHandler, which hides the progress dialog, shows toasts
 * and closes the screen. A location result from the application fills a dropdown of nearby place
 * names, which is used to prefill the community field.
 */
package com.jalreza.homedraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaHouseTypeBean;
import cn.valririo.bean.JiaLocationBean;
import cn.valririo.bean.KeyValueBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBuySuperVIPDialog;
import cn.valririo.dialog.SpinnerDialogManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetCreateFromHouseTypeRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.NumberPickDialogUtil;

import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class JiaAddHouseActivity  extends BaseTitleActivity {

	/** 定位信息 */
	private MyLocationListener mMyLocationListener= new MyLocationListener();
	/**
	 * Runs once location data is ready, either at once when the application already reports a
	 * location or when MyLocationListener delivers one; it rebuilds the dropdown and then stops
	 * the location service.
	 */
	private Handler mLocationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initLocationList();
			MyApplication.getInstance().StopLocationService();
		}
	};
	/**
	 * Latest location from the application; its POI name list feeds the community dropdown, and
	 * LocationSpinnerCallBack reads the same list by index.
	 */
	private JiaLocationBean mLocationBean;

	ActivityViewHolder viewHolder = new ActivityViewHolder();//视图数据

	private SpinnerDialogManager mSpinnerDlg;//下拉框
	/**
	 * One entry per POI name, built in initLocationList; it stays null until a non-null POI list
	 * arrives, and the arrow button shows nothing while it is null.
	 */
	private List<KeyValueBean<String, CallBack>> mSpinnerList;//下拉数据

	private JiaAddHouseActivity.MyHandler mHandler;

	/**
	 * Message codes handled by MyHandler; SDK callbacks post these instead of touching views
	 * themselves, so the UI work runs on the handler's looper.
	 */
	public final int CREATE_HOUSE_WHAT = 10;// 创建房屋页面
	public final int EDIT_HOUSE_WHAT = 11;// 编辑房屋页面
	public final int EDIT_MEASURE_STATE_WHAT = 12;// 标志踏勘完成
	public final int SAVE_HOUSE_WHAT = 100;
	public final int FAIL_WHAT = 21;
	public final int OPEN_SOS_HELP_WHAT = 15;//打开点击查看踏勘帮助

	private final int GET_HOUSE_TYPE_REQUEST_CODE = 1;

	/**
	 * Room counts sent with every save; they are set from the edited house in showData or from the
	 * number picker, and otherwise stay 0.
	 */
	int bedroomCount, livingRoomCount, bathroomCount;//卧室、厅室、卫生间数量
	private JiaHouseTypeBean houseTypeBean; //户型信息
	/**
	 * Id of the house returned after creation; editMeasure and setMeasureState both act on it, so
	 * it must be set before either runs.
	 */
	private String createHouseId;
	MJHouseBean houseBean;   //编辑的房屋信息

	JiaBuySuperVIPDialog jiaBuySuperVIPDialog;//去购买app超级VIP弹窗

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_add_house_activity;
	}

	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder;
	}

	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		// Two optional extras choose the mode: a house type to copy, or an existing house to edit;
		// the copy case wins when both are present, and then showData is not called.
		houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");//编辑的房屋信息
		houseTypeBean = (JiaHouseTypeBean) getIntent().getSerializableExtra("bean_extra2");//户型信息 已经绘制好的户型
		if (houseTypeBean != null) {
			viewHolder.edit_village.setText(houseTypeBean.village);//填写小区名称
			viewHolder.mjsdk_head_title.setText("复制量房");
		} else {
			if (houseBean == null) {
				viewHolder.mjsdk_head_title.setText("新建量房");//创建量房
			} else {
				viewHolder.mjsdk_head_title.setText("编辑量屋");//编辑量房
				showData();
			}
		}

		mSpinnerDlg = new SpinnerDialogManager();
		// Registers the listener before checking status so a result from startLocation reaches it;
		// when a location is already available, the handler message triggers the dropdown build
		// instead.
		MyApplication.getInstance().setLocationResultListener(mMyLocationListener);
		if (MyApplication.getInstance().getLocationStatus()) {
			mLocationHandler.sendEmptyMessage(0);
		} else {
			MyApplication.getInstance().startLocation(0);
		}

		// Also reads the current location bean synchronously and builds the list at once; the
		// handler path repeats this later with whatever bean the listener stored.
		mLocationBean = MyApplication.getInstance().getLocationBean();

		mHandler = new MyHandler();
		initLocationList();
	}


	@Override
	protected void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);

		viewHolder.txt_room_size.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNumberDialog();
			}
		});

		viewHolder.btn_selected_house_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking a house type needs a VIP user who is also a marketing guest: a missing
				// or inactive VIP shows the purchase dialog with hint 1, and a VIP who is not a
				// marketing guest gets hint 0.
				if (AccountManager.getInstance().getUser().getVip() == null
						|| !AccountManager.getInstance().getUser().getVip().isVip()) {
					showBuySuperVIPDialog(1);
					return;
				}
				if (!AccountManager.getInstance().getUser().getVip().isMarketingGuest()) {
					showBuySuperVIPDialog(0);
					return;
				}
				// 跳转到小区选择页面
				IntentUtil.getInstance().startActivityForResult(activity,
						ManualCommunityListActivity.class, GET_HOUSE_TYPE_REQUEST_CODE);
			}
		});

		viewHolder.img_village_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(viewHolder.img_village_arrow.getWindowToken(), 0); //强制隐藏键盘
				// The dropdown opens only after a location has produced a list; before that, the
				// tap only hides the keyboard.
				if (mSpinnerList != null) {
					mSpinnerDlg.show(activity,  viewHolder.img_village_arrow, mSpinnerList, -1, -1, R.drawable.pop_list_bg);
				}
			}
		});

		viewHolder.btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveHouse();
			}
		});
	}

	/**
	 * 未开通超级VIP弹窗
	 * 未开通营销超级VIP弹窗
	 */
	private void showBuySuperVIPDialog(int hint) {
		// The dialog is built once and reused; only the hint changes between calls, and confirming
		// opens the VIP purchase screen.
		if (jiaBuySuperVIPDialog == null) {
			jiaBuySuperVIPDialog = new JiaBuySuperVIPDialog(new CallBack() {
				@Override
				public void execute() {
					super.execute();
					IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity, "mj_wd");
				}
			});
		}
		jiaBuySuperVIPDialog.setHint(hint);
		jiaBuySuperVIPDialog.createAndShowDialog(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled pick leaves the template and text untouched; an OK result with no bean clears
		// the template, so the next save takes the SDK path instead of the copy request.
		if (RESULT_OK != resultCode) {
			return;
		}
		if (requestCode == GET_HOUSE_TYPE_REQUEST_CODE && data != null) {
			if (data.getSerializableExtra("bean_extra") != null) {
				houseTypeBean = (JiaHouseTypeBean) data.getSerializableExtra("bean_extra");
				houseTypeBean.toString();
			} else {
				houseTypeBean = null;
			}
			String houseName = data.getStringExtra("string_extra");
			viewHolder.edit_village.setText(houseName);
		}
	}


	/**
	 * 创建新量房
	 */
	private void saveHouse() {
		// Validation stops at the first empty field and shows that field's hint as the message, so
		// the hints double as error text.
		if (viewHolder.edit_village.getText().toString().isEmpty()) {
			ToastUtil.showMessage(viewHolder.edit_village.getHint().toString());
			return;
		}
		if (viewHolder.edit_building_no.getText().toString().isEmpty()) {
			ToastUtil.showMessage(viewHolder.edit_building_no.getHint().toString());
			return;
		}
		if (viewHolder.txt_room_size.getText().toString().isEmpty()) {
			ToastUtil.showMessage(viewHolder.txt_room_size.getHint().toString());
			return;
		}
		showProgressDialog("请稍候...");
		// With a template, the server creates the house from that template and the entered fields,
		// and the new id is then opened in the SDK editor; createHouseId is cleared first and set
		// only when the response carries a non-empty id.
		if (houseTypeBean != null) {//保存房屋信息
			createHouseId = "";
			JiaGetCreateFromHouseTypeRequest request = new JiaGetCreateFromHouseTypeRequest();//有模板的添加
			request.seteHouseId(houseTypeBean.id);//模板数据的ID
			request.setVillage(viewHolder.edit_village.getText().toString());
			request.setBuildingNo(viewHolder.edit_building_no.getText().toString());
			request.setBeddingRooms(bedroomCount);
			request.setLivingRooms(livingRoomCount);
			request.setWashingRooms(bathroomCount);

			new JiaBaseAsyncHttpTask(activity, request) {
				@Override
				public void onNormal(JiaBaseResponse response, String errorMsg, String houseId) {
					super.onNormal(response, errorMsg, houseId);
					if (!TextUtils.isEmpty(houseId)) {
						createHouseId = houseId;//创建后返回的量房ID
						editMeasure();
					}

				}
			};

		} else {
			// Without a template, the fields go to MJSdk as a JSON string under the same names
			// that showData reads back from MJHouseBean.
			com.alibaba.fastjson.JSONObject houseInfo = new com.alibaba.fastjson.JSONObject();
			houseInfo.put("village", viewHolder.edit_village.getText().toString());
			houseInfo.put("buildingNo", viewHolder.edit_building_no.getText().toString());
			houseInfo.put("beddingRooms", bedroomCount);
			houseInfo.put("livingRooms", livingRoomCount);
			houseInfo.put("washingRooms", bathroomCount);
			//SDK 修改 踏勘信息
			if (houseBean != null) {
				// Edit mode: errorCode 0 posts SAVE_HOUSE_WHAT, which sets RESULT_OK and closes;
				// any other code posts FAIL_WHAT, and only positive codes put a message in the
				// bundle, e.g. code 3 with errorMessage "x" gives the retry text followed by "，x".
				MJSdk.modifyHouseInfoWithHouseId(houseBean._id, "_id", houseInfo.toJSONString(), new MJSdk.CallBackToAppListener() {
					@Override
					public void onEvent(String jsonInfo) {
						LogUtil.trace("modifyHouseInfoWithHouseId onEvent= " + jsonInfo);
						try {
							org.json.JSONObject jobj = new org.json.JSONObject(jsonInfo);
							int retCode = jobj.optInt("errorCode");
							String retMsg = jobj.optString("errorMessage");
							Message msg = mHandler.obtainMessage();
							if (retCode == 0) {
								msg.what = SAVE_HOUSE_WHAT;
								mHandler.sendMessage(msg);
							} else {
								msg.what = FAIL_WHAT;
								Bundle b = new Bundle();
								if (retCode > 0) {
									b.putString("message", "修改房屋信息失败，请重试" + (TextUtils.isEmpty(retMsg) ? "" : ("，" + retMsg)));
								}
								msg.setData(b);
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
				//SDK 创建 踏勘信息
			} else {
				// Create mode: errorCode 0 only records identifer._id; -1000 closes the screen,
				// -1200 opens the help page, -1201 returns with nothing posted, and other codes
				// post FAIL_WHAT as in the edit branch.
				MJSdk.createSurveyWithHouseId(activity, "", "_id", false, houseInfo.toJSONString(), new MJSdk.CallBackToAppListener() {
					@Override
					public void onEvent(String jsonInfo) {
						LogUtil.trace("createSurveyWithHouseId onEvent= " + jsonInfo);
						try {
							org.json.JSONObject jobj = new org.json.JSONObject(jsonInfo);
							int retCode = jobj.optInt("errorCode");
							String retMsg = jobj.optString("errorMessage");
							Message msg = mHandler.obtainMessage();
							if (retCode == 0) {
								org.json.JSONObject obj = jobj.optJSONObject("identifer");
								if (obj != null) {
									String houseId = obj.optString("_id");
									if (!TextUtils.isEmpty(houseId)) {
										createHouseId = houseId;//创建量房信息，返回量房的ID
									}
								}
							} else if (retCode == -1000) {
								msg.what = CREATE_HOUSE_WHAT;
								mHandler.sendMessage(msg);
							} else if (retCode == -1200) {
								msg.what = OPEN_SOS_HELP_WHAT;
								mHandler.sendMessage(msg);
								return;
							} else if (retCode == -1201) {
								return;
							} else {
								msg.what = FAIL_WHAT;
								Bundle b = new Bundle();
								if (retCode > 0) {
									b.putString("message", "创建房屋信息失败，请重试" + (TextUtils.isEmpty(retMsg) ? "" : ("，" + retMsg)));
								}
								msg.setData(b);
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
				});
			}
		}
	}

	/**
	 * Stores the new location, triggers the dropdown rebuild through mLocationHandler, and
	 * unregisters itself so only the first result is used.
	 */
	private class MyLocationListener implements MyApplication.LocationListener {

		@Override
		public void onLocationResult(JiaLocationBean bean) {
			mLocationBean = bean;
			mLocationHandler.sendEmptyMessage(0);
			MyApplication.getInstance().setLocationResultListener(null);
		}

	}

	/**
	 * 设置房间数量
	 */
	private void showNumberDialog() {
		// Starts the picker from the current counts; only a confirmed dialog updates them, e.g. 3,
		// 2 and 1 are shown as 3室2厅1卫.
		final NumberPickDialogUtil dialogUtil = new NumberPickDialogUtil(activity, bedroomCount, livingRoomCount, bathroomCount);
		dialogUtil.createNumberPicKDialog();
		dialogUtil.setDlgListener(new NumberPickDialogUtil.DialogReturn() {
			@Override
			public void onDialogCompleted(boolean ok) {
				if (ok) {
					bedroomCount = dialogUtil.GetNumViewVal(1);
					livingRoomCount = dialogUtil.GetNumViewVal(2);
					bathroomCount = dialogUtil.GetNumViewVal(3);
					String roomSize = String.format("%d室%d厅%d卫", bedroomCount, livingRoomCount, bathroomCount);
					viewHolder.txt_room_size.setText(roomSize);
				}
			}
		});
	}

	/**
	 * 获取定位信息列表
	 */
	private void initLocationList() {
		// Returns without change when the bean has no POI list, leaving any earlier dropdown in
		// place; otherwise each name gets a callback holding its index, and the first name fills
		// the community field only while that field is empty.
		List<String> locationList = mLocationBean.getPoi();
		if (locationList == null) {
			return;
		}
		mSpinnerList = new ArrayList<>(locationList.size());
		for (int i = 0; i < locationList.size(); ++i) {
			String name = locationList.get(i);
			mSpinnerList.add(new KeyValueBean<String, CallBack>(name, new LocationSpinnerCallBack(i)));
		}

		if (locationList.size() > 0 && viewHolder != null) {
			if (viewHolder.edit_village.getText().toString().isEmpty()) {
				viewHolder.edit_village.setText(locationList.get(0));
			}
		}
	}

	/** 定位列表选中回调 */
	class LocationSpinnerCallBack extends CallBack {
		public int mPos;

		public LocationSpinnerCallBack(int pos) {
			mPos = pos;
		}

		@Override
		public void execute() {
			List<String> locationList = mLocationBean.getPoi();
			// In edit mode the selection leaves the saved community name unchanged.
			if (houseBean == null) {
				viewHolder.edit_village.setText(locationList.get(mPos));
			}
		}
	}

	/** 显示编辑的数据 */
	private void showData() {
		// Edit mode hides the selection row and copies the house's counts and text into the form;
		// empty strings are skipped, so those fields keep their hints.
		viewHolder.layout_selected_village.setVisibility(View.GONE);//隐藏 小区选择按钮

		bedroomCount = houseBean.beddingRooms;//卧室个数
		livingRoomCount = houseBean.livingRooms; //客厅个数
		bathroomCount = houseBean.washingRooms;//卫生间个数
		String roomSize = String.format("%d室%d厅%d卫", bedroomCount, livingRoomCount, bathroomCount);
		viewHolder.txt_room_size.setText(roomSize);//展示卧室、客厅、卫生间数量
		if (!TextUtils.isEmpty(houseBean.village)) {//小区名称
			viewHolder.edit_village.setText(houseBean.village);
		}
		if (!TextUtils.isEmpty(houseBean.buildingNo)) {//栋号等
			viewHolder.edit_building_no.setText(houseBean.buildingNo);
		}
	}

	//编辑量房
	private void editMeasure() {
		// Opens the SDK survey editor for createHouseId; codes 0 and -1201 post nothing, -1000
		// marks the survey complete and closes, -1200 opens the help page, and other codes post
		// FAIL_WHAT.
		MJSdk.editSurveyViewWithHouseId(activity, createHouseId, "_id", new MJSdk.CallBackToAppListener() {
			@Override
			public void onEvent(String jsonInfo) {
				LogUtil.trace("editSurveyViewWithHouseId onEvent= " + jsonInfo);
				try {
					org.json.JSONObject jobj = new org.json.JSONObject(jsonInfo);
					int retCode = jobj.optInt("errorCode");
					String retMsg = jobj.optString("errorMessage");
					Message msg = mHandler.obtainMessage();
					if (retCode == 0 || retCode == -1201) {

					} else if (retCode == -1000) {
						msg.what = EDIT_HOUSE_WHAT;
						mHandler.sendMessage(msg);
					} else if (retCode == -1200) {
						msg.what = OPEN_SOS_HELP_WHAT;
						mHandler.sendMessage(msg);
					} else {
						msg.what = FAIL_WHAT;
						Bundle b = new Bundle();
						if (retCode > 0) {
							b.putString("message", "创建房屋信息失败，请重试" + (TextUtils.isEmpty(retMsg) ? "" : ("，" + retMsg)));
						}
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 设置踏勘完成状态
	 */
	private void setMeasureState() {
		// Sets measureState to 2 on createHouseId; the reply is only logged, and
		// EDIT_MEASURE_STATE_WHAT is handled as a no-op.
		com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
		params.put("measureState", 2);
		MJSdk.modifyHouseInfoWithHouseId(createHouseId, "_id", params.toJSONString(), new MJSdk.CallBackToAppListener() {
			@Override
			public void onEvent(String jsonInfo) {
				LogUtil.trace("modifyHouseInfoWithHouseId onEvent= " + jsonInfo);
				mHandler.sendEmptyMessage(EDIT_MEASURE_STATE_WHAT);
			}
		});
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case EDIT_MEASURE_STATE_WHAT:
					break;
				case CREATE_HOUSE_WHAT:
					hideProgressDialog();
					finish();
					break;
				// Starts the state update and closes at once, without waiting for its reply.
				case EDIT_HOUSE_WHAT:
					setMeasureState();
					finish();
					break;
				// Opens the help page without closing this screen.
				case OPEN_SOS_HELP_WHAT:
					IntentUtil.getInstance().toJiaSosHelpActivitys(activity, "http://server.example/files/tutorial/video_mjzx.html");//打开点击查看踏勘帮助
					break;
				case SAVE_HOUSE_WHAT:
					hideProgressDialog();
					ToastUtil.showMessage("保存成功");
					setResult(RESULT_OK);
					finish();
					break;
				// Shows the bundle's message, which is set only for positive error codes.
				case FAIL_WHAT:
					hideProgressDialog();
					ToastUtil.showMessage(msg.getData().getString("message"));
					break;
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location updates when the screen goes away, also covering the case where no result
		// ever arrived.
		MyApplication.getInstance().StopLocationService();
	}

	class ActivityViewHolder extends TitleViewHolder {
		Button btn_selected_house_type;// 选择户型目录
		EditText edit_village;          // 小区名称
		EditText edit_building_no;      // 楼栋号
		TextView txt_room_size;         // 房间数量
		ImageView img_village_arrow;    // 展示定位信息按钮
		Button btn_submit;              // 提交保存按钮

		/**
		 * Hidden by showData in edit mode.
		 */
		LinearLayout layout_selected_village;
	}

}
