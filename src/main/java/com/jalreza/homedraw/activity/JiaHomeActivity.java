/*
 * Runs the home screen that shows the user's current house and lets them create, switch, sync,
 * share and open the editing features for it. Paid features are unlocked by the user's VIP flags,
 * or for any house that is an example house. During setup it registers an SDK message listener and
 * a local broadcast receiver, and onDestroy releases both. It then loads user info over HTTP and
 * picks the current house from the stored "houseId" or, when that is empty, from the SDK's house
 * list. Most SDK callbacks do not update the screen themselves: they post coded Messages to
 * MyHandler, which redraws the house card, shows or hides progress, shows toasts and opens pages.
 * The fields houseBean, houseModuleList and sHouseBaseInfo hold the current-house state that all
 * these paths share.
 */
package com.jalreza.homedraw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJReqBean;
import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaHouseModuleBean;
import cn.valririo.bean.MJHouseBaseInfoBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MJSdkReqBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.SPSurveyDesignVersionUtil;
import cn.valririo.common.SPUtil;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaAddHouseDialog;
import cn.valririo.dialog.JiaBaseDialog;
import cn.valririo.dialog.JiaLaunchWindowDialog;
import cn.valririo.dialog.JiaShareFileDialog;
import cn.valririo.dialog.JiaVideoLearningDialog;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnHomeItemListener;
import cn.valririo.request.JiaGetUserInfoRequest;
import cn.valririo.request.JiaShareFileRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseBack2ExitActivity;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.EmptyUtils;
import cn.valririo.util.GPValues;
import cn.valririo.util.GSONUtil;
import cn.valririo.util.SynchUtil;
import cn.valririo.util.UmengAppUtil;
import cn.valririo.widget.DrawerView;
import cn.valririo.widget.JiaHomeItemVIew;
import cn.valririo.widget.JiaHomeItemVIew2;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalreza.homedraw.MyApplication;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.wechat.MessageHomeActivity;
import com.jalreza.utils.CommonUtil;
import com.jalreza.utils.MJSdkImageDownLoader;
import com.jalreza.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaHomeActivity extends BaseBack2ExitActivity implements View.OnClickListener, OnHomeItemListener {
	/**
	 * MyHandler handles every message code below in one switch, so the codes must stay distinct.
	 * ASYNC_TASK_INIT also has the value 0, but it is only stored in mAsyncTask and is never sent
	 * as a message.
	 */
	private final int EVENT_UPDATE_LIST = 0;
	private final int EVENT_HIDE_PROGRESS = 1;
	/**
	 * getHouse stores this in mAsyncTask once it has parsed the house-list query; until then
	 * mAsyncTask stays -1.
	 */
	private final int ASYNC_TASK_INIT = 0;
	private int mAsyncTask = -1;
	/**
	 * Kept so that onDestroy unregisters the same instance that initListener registered.
	 */
	private SdkEventListener mListener;
	private MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Points at the "welcome_version" file, which holds the new_user_guide flag. toOtherRequest's
	 * success handler reassigns it to the GPValues.JIA_PHONE file, so later writes through this
	 * field go to whichever file was assigned last.
	 */
	private SharedPreferences preferences;

	/**
	 * The current house. Null means there is no house, and onClick uses that to block
	 * house-dependent buttons. It is replaced by getHouse, the getHouseBaseInfo callback, the
	 * add-house dialog and request code 15 in onActivityResult.
	 */
	private MJHouseBean houseBean;
	/**
	 * The current house before an add-house attempt, restored if creation fails.
	 */
	private MJHouseBean prevHouseBean;
	/**
	 * Raw JSON of the house "info" object, from startQueryHouseFiles or the action_house_base_info
	 * broadcast. It is handed to the other-info page when the house name is tapped.
	 */
	private String sHouseBaseInfo;
	/**
	 * Set true only while a manual sync is still running (-100) and false once it finishes with 0
	 * or its sync-complete event for the current house arrives.
	 * The SDK event listener hides progress and reports results only while this is true.
	 */
	private boolean bMannulSync = false;
	/**
	 * Module files of the current house. The layout items and the share button look up the entry
	 * tagged "HOUSE_DESIGN". The list stays null until a getHouseBaseInfo response contains files.
	 */
	private List<JiaHouseModuleBean> houseModuleList = null;
	/**
	 * Shows the progress dialog. EVENT_HIDE_PROGRESS or FAIL_WHAT close it again.
	 */
	private final int SYNC_HOUSE_INFO_ING = 100;
	/**
	 * Posted when creation returns -1000; the handler reloads the house for createHouseId, if one
	 * is set.
	 */
	public final int CREATE_HOUSE_WHAT = 10;
	/**
	 * Hides progress and toasts the bundle's "message" string. Every path that posts it must put
	 * that key in the bundle.
	 */
	public final int FAIL_WHAT = 21;
	public final int EDIT_HOUSE_WHAT = 11;
	public final int GET_AREA_LIST_WHAT = 80;
	public final int SYNC_HOUSE_LIST_COMPLETE = 88;
	/**
	 * This code and the next carry "versionAgreed" and "surveyVertion" from a survey/design
	 * version compare to the dialog logic in MyHandler.
	 */
	public final int VERSION_AGREED_FOR_EDIT_DESIGN = 90;
	public final int VERSION_AGREED_FOR_HYDROELECTRIC = 91;
	public final int OPEN_SETTING_WHAT = 130;
	public final int OPEN_SOS_HELP_WHAT = 131;
	public final int OPEN_VIDEO_HELP_WHAT = 132;
	public final int OPEN_TAUNCH_WINDOW_POP_WHAT = 133;
	public final int SHARED_LITTLE_PROGRAMM = 134;

	private String sWaitEvent;
	/**
	 * Id returned by the last successful createHouse. Once it is non-empty, getHouse stops
	 * choosing a house from the list and only redraws.
	 */
	private String createHouseId;

	/**
	 * Handed to the base class through initViewHolder; every view field used in this class is read
	 * from it.
	 */
	ActivityViewHolder viewHolder = new ActivityViewHolder();
	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to that thread's
	 * Looper and handles messages there.
	 */
	MyHandler mHandler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected TitleViewHolder initViewHolder() {

		return viewHolder;
	}

	@Override
	protected void initListener(Bundle savedInstanceState) {

		super.initListener(savedInstanceState);
		viewHolder.img_drawer.setOnClickListener(this);
		viewHolder.img_house_list.setOnClickListener(this);
		viewHolder.img_add_house.setOnClickListener(this);
		viewHolder.txt_title.setOnClickListener(this);

		viewHolder.txt_house_name.setOnClickListener(this);
		viewHolder.txt_synchronization.setOnClickListener(this);
		viewHolder.txt_synergy.setOnClickListener(this);
		viewHolder.txt_share.setOnClickListener(this);

		viewHolder.view_measure.setOnClickListener(this);
		viewHolder.view_budget.setOnClickListener(this);
		viewHolder.view_layout.setOnClickListener(this);
		viewHolder.view_hydroelectric.setOnClickListener(this);
		viewHolder.view_material_calculate.setOnClickListener(this);

		viewHolder.btn_i_know.setOnClickListener(this);
		viewHolder.view_marketing.setOnClickListener(this);

		viewHolder.view_measure.setOnHomeItemListener(this);
		viewHolder.view_budget.setOnHomeItemListener(this);
		viewHolder.view_layout.setOnHomeItemListener(this);
		viewHolder.view_hydroelectric.setOnHomeItemListener(this);
		viewHolder.view_material_calculate.setOnHomeItemListener(this);

		mListener = new SdkEventListener();
		MJSdk.getInstance().regMessageListener(mListener);
	}

	@Override
	public void onHomeItemClick(View parent, View clickView) {
		if (parent == viewHolder.view_measure) {
			switch (clickView.getId()) {
			case R.id.txt_item_1:// 房屋模型
				UmengAppUtil.Show3D(activity);
				// Of the callback codes, only -1200 is acted on, by posting OPEN_SOS_HELP_WHAT;
				// every other code is only logged.
				MJSdk.previewBirdViewWithHouseId(activity, houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
					@Override
					public void onEvent(String sJsonResponse) {
						LogUtil.trace("onHomeItemClick onEvent= " + sJsonResponse);

						try {
							JSONObject jsonObject = new JSONObject(sJsonResponse);
							int errorCode = jsonObject.optInt("errorCode");
							if (errorCode == -1200) {
								Message msg = mHandler.obtainMessage();
								msg.what = OPEN_SOS_HELP_WHAT;
								Bundle b = new Bundle();
								b.putString("url", jsonObject.optJSONObject("result").optString("url"));
								msg.setData(b);
								mHandler.sendMessage(msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

				break;
			case R.id.txt_item_2:// 原始图纸
				UmengAppUtil.originalDrawings(activity);
				// Original drawings pass mode 1 with an empty module id. Layout drawings further
				// down pass mode 4 with the design module's id.
				IntentUtil.getInstance().toJiaDrawingActivity(activity, houseBean, "", 1);

				break;
			case R.id.txt_item_3:// 面积清单
				UmengAppUtil.areaList(activity);
				// The list arrives asynchronously; the page is opened through GET_AREA_LIST_WHAT.
				getAreaList();

				break;
			case R.id.txt_item_4:// 现场照片
				UmengAppUtil.photo(activity);
				MJSdk.editPhotoList(activity, houseBean._id, "_id", null);

				break;

			default:
				break;
			}

		} else if (parent == viewHolder.view_layout) {
			// Layout entries need the id of the first module tagged "HOUSE_DESIGN". For example,
			// tags [PHOTO, HOUSE_DESIGN with id "a"] give "a".
			String moudeHeadId = "";
			if (houseModuleList != null) {
				for (JiaHouseModuleBean moudule : houseModuleList) {
					if (TextUtils.equals(moudule.tag, "HOUSE_DESIGN")) {
						moudeHeadId = moudule._id;
						break;
					}
				}
			}
			// With no design module, or no module list yet, a toast is shown and nothing opens.
			if (TextUtils.isEmpty(moudeHeadId)) {
				ToastUtil.showMessage("您还没有布局");
				return;
			}
			switch (clickView.getId()) {
			case R.id.txt_item_1:// 布局模型
				MJSdk.previewDesignBirdViewWithHouseId(activity, houseBean._id, "_id", moudeHeadId, new MJSdk.CallBackToAppListener() {
					@Override
					public void onEvent(String sJsonResponse) {
						LogUtil.trace("onHomeItemClick onEvent= " + sJsonResponse);

						try {
							JSONObject jsonObject = new JSONObject(sJsonResponse);
							int errorCode = jsonObject.optInt("errorCode");
							if (errorCode == -1200) {
								Message msg = mHandler.obtainMessage();
								msg.what = OPEN_SOS_HELP_WHAT;
								Bundle b = new Bundle();
								b.putString("url", jsonObject.optJSONObject("result").optString("url"));
								msg.setData(b);
								mHandler.sendMessage(msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

				break;
			case R.id.txt_item_2:// 布局图纸
				IntentUtil.getInstance().toJiaDrawingActivity(activity, houseBean, moudeHeadId, 4);

				break;

			default:
				break;
			}

		} else if (parent == viewHolder.view_hydroelectric) {
			switch (clickView.getId()) {
			case R.id.txt_item_1:// 水电清单
				UmengAppUtil.circuitList(activity);
				IntentUtil.getInstance().toJiaHydroelectricDetailedListActivity(activity, houseBean);

				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		// Logs only whether a token exists, never its value.
		LogUtil.trace("token present = " + !TextUtils.isEmpty(AccountManager.getInstance().getToken()));

		// Registered on LocalBroadcastManager, so only broadcasts sent inside this app process
		// reach it.
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_update_house");
		filter.addAction("action_del_current_house");
		filter.addAction("action_update_avatar");
		filter.addAction("action_update_userinfo");
		filter.addAction("action_house_base_info");

		LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, filter);

		// new_user_guide defaults to 0, which shows the guide overlay; btn_i_know stores 1 so the
		// overlay stays hidden on later launches.
		preferences = getSharedPreferences("welcome_version", MODE_PRIVATE);
		int newUserGuide = preferences.getInt("new_user_guide", 0);
		if (newUserGuide == 0) {
			viewHolder.layout_new_user_guide.setVisibility(View.VISIBLE);
		}else {
			viewHolder.layout_new_user_guide.setVisibility(View.GONE);
		}
		// Rewrites welcome_version to 5 each time the screen is set up. commit writes
		// synchronously.
		SharedPreferences.Editor e = preferences.edit();
		e.putInt("welcome_version", 5);
		e.commit();

		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) viewHolder.img_no_data.getLayoutParams();
		// The empty-state image height follows the screen width: 1080 px wide gives 1080 / 2.68 =
		// 402.98, and the int cast truncates that to 402.
		para.height = (int) (Utils.initScreenSize(activity).widthPixels / 2.68f);
		viewHolder.img_no_data.setLayoutParams(para);
		// Runs before user info and the house have loaded. getUserInfo calls it again once fresh
		// VIP flags arrive.
		initHomeView();
		getUserInfo();
		// A saved id loads that house's files directly. With no saved id, getHouse queries the
		// list and adopts the first house.
		String sHouseId = SPUtil.getInstance(activity).getSP("houseId");
		if (TextUtils.isEmpty(sHouseId)) {
			getHouse();
		} else {
			getHouseBaseInfo(sHouseId);
		}
		// Acts only when houseBean already has an id. On the saved-id path houseBean is filled in
		// getHouseBaseInfo's callback, so this call does nothing unless that callback has already
		// run.
		synchLocaData();
		// 点击微聊通知进来（MainActivity 传下 boolean_extra）时打开消息页
		if (getIntent().getBooleanExtra("boolean_extra", false)) {
			startActivity(new Intent(activity, MessageHomeActivity.class));
		}
	}

	/**
	 * Sets the popup labels and the lock state of the five feature items. An item is unlocked when
	 * the house is an example house, or when the user is VIP and has that item's own flag. For
	 * example, a VIP with isBudget true and isHydropower false gets budget unlocked and
	 * hydroelectric locked.
	 */
	private void initHomeView() {
		viewHolder.view_measure.setPopName("房屋模型", "原始图纸", "面积清单", "现场照片");
		viewHolder.view_layout.setPopName("布局模型", "布局图纸");
		viewHolder.view_hydroelectric.setPopName("水电清单");
		int impliticHouse = 0;
		// A non-empty getExampleHouse marks an example house; such a house unlocks everything.
		if (houseBean != null && houseBean.getExampleHouse() != null && !houseBean.getExampleHouse().isEmpty()) {
			impliticHouse = 1;
		}
		// && binds tighter than ||, so this reads as (VIP non-null and isVip) or example house.
		if (AccountManager.getInstance().getUser().getVip() != null && AccountManager.getInstance().getUser().getVip().isVip() || impliticHouse != 0) {
			if (AccountManager.getInstance().getUser().getVip().isBudget() || impliticHouse != 0) {
				viewHolder.view_budget.setIsNoVip(false);
			} else {
				viewHolder.view_budget.setIsNoVip(true);
			}
			if (AccountManager.getInstance().getUser().getVip().isDesignLayout() || impliticHouse != 0) {
				viewHolder.view_layout.setIsNoVip(false);
			} else {
				viewHolder.view_layout.setIsNoVip(true);
			}

			if (AccountManager.getInstance().getUser().getVip().isHydropower() || impliticHouse != 0) {
				viewHolder.view_hydroelectric.setIsNoVip(false);
			} else {
				viewHolder.view_hydroelectric.setIsNoVip(true);
			}
			if (AccountManager.getInstance().getUser().getVip().isCalculageAmount() || impliticHouse != 0) {
				viewHolder.view_material_calculate.setIsNoVip(false);
			} else {
				viewHolder.view_material_calculate.setIsNoVip(true);
			}
			if (AccountManager.getInstance().getUser().getVip().isMarketingGuest() || impliticHouse != 0) {
				viewHolder.view_marketing.setIsNoVip(false);
			} else {
				viewHolder.view_marketing.setIsNoVip(true);
			}
		} else {
			viewHolder.view_budget.setIsNoVip(true);
			viewHolder.view_layout.setIsNoVip(true);
			viewHolder.view_hydroelectric.setIsNoVip(true);
			viewHolder.view_material_calculate.setIsNoVip(true);
			viewHolder.view_marketing.setIsNoVip(true);
		}

	}

	/**
	 * Runs the house query synchronously through Execute and parses result.houses. If no house was
	 * created this session and the list is non-empty, it loads the stored or first house's files;
	 * otherwise it only posts a redraw. It is called from setup, the delete-house broadcast and
	 * SYNC_HOUSE_LIST_COMPLETE.
	 */
	private void getHouse() {
		MJSdkReqBean.SdkQueryMyHouse sdkQueryMyhouse = new MJSdkReqBean.SdkQueryMyHouse();
		LogUtil.trace("init homeview data...");
		String result = MJSdk.getInstance().Execute(sdkQueryMyhouse.getString());
		LogUtil.trace("geted house list.");
		try {
			JSONObject jsonObject = new JSONObject(result).optJSONObject("result");
			sWaitEvent = jsonObject.optString("waitEvent");
			mAsyncTask = ASYNC_TASK_INIT;
			JSONArray houseArray = jsonObject.optJSONArray("houses");
			if (houseArray != null) {
				List<MJHouseBean> list = GSONUtil.fromJson(houseArray.toString(), new TypeToken<List<MJHouseBean>>() {
				}.getType());
				// Example: stored id empty and list [A, B]. A becomes the current house, A's id is
				// saved, and A's files are queried.
				if (TextUtils.isEmpty(createHouseId) && list.size() > 0) {
					String sHouseId = SPUtil.getInstance(activity).getSP("houseId");
					if (TextUtils.isEmpty(sHouseId)) {
						houseBean = list.get(0);
						sHouseId = houseBean._id;
						SPUtil.getInstance(activity).setSP("houseId", houseBean._id);

					}
					// When an id was already stored, houseBean is not set here; the
					// getHouseBaseInfo callback replaces it.
					getHouseBaseInfo(sHouseId);

				} else {
					// Reached when the list is empty or a house was created this session;
					// showHouse redraws with whatever houseBean currently holds.
					mHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
				}
			} else {
				mHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
			}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches between the house card and the empty-state image depending on houseBean. The name
	 * shown is the village, followed by the building number when that is present.
	 */
	private void showHouse() {
		if (houseBean != null) {
			viewHolder.layout_house_info.setVisibility(View.VISIBLE);
			viewHolder.img_no_data.setVisibility(View.GONE);

			viewHolder.txt_house_name.setText(houseBean.village);
			if (!TextUtils.isEmpty(houseBean.buildingNo)) {
				viewHolder.txt_house_name.append(" " + houseBean.buildingNo);
			}
			// Appends a fixed path suffix to thumbUrl and passes the default drawable to
			// ViewUtils.
			ViewUtils.getInstance().setContent(viewHolder.img_floor_plan, houseBean.thumbUrl + "234/182/185386/F5F5F5", R.drawable.jia_hosue_deflaut, false, false);
			viewHolder.txt_house_time.setText(houseBean.createdAt);

		} else {
			viewHolder.layout_house_info.setVisibility(View.GONE);
			viewHolder.img_no_data.setVisibility(View.VISIBLE);
		}
	}

	private void synchLocaData() {
		// Starts a local database sync for the current house; a missing house or an empty id skips
		// it.
		if (houseBean != null && !TextUtils.isEmpty(houseBean._id)) {
			SynchUtil.getInstance(activity).synchDB(false, houseBean._id);

		}
	}

	/**
	 * Fetches user info with the stored token. On a response it saves the user to AccountManager,
	 * calls setUser(null), and then reads the user back through getUser in the code that follows.
	 */
	private void getUserInfo() {
		JiaGetUserInfoRequest request = new JiaGetUserInfoRequest();
		request.body.token = AccountManager.getInstance().getToken();
		new JiaBaseAsyncHttpTask(activity, request) {
			@Override
			public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
				if (response != null) {
					UserInfoBean bean = (UserInfoBean) response;
					AccountManager.getInstance().save(bean);// 缓存用户信息
					AccountManager.getInstance().setUser(null);
					// A "mini" launch window queues a download of its image and shows the dialog
					// from the cache. Any other type opens a page, but only when it has a URL.
					UserInfoBean.LaunchWindow launchWindow = bean.getLaunchWindow();
					if (launchWindow != null) {
						if (bean.getLaunchWindow().getType().equals("mini")) {
							// The download is only queued here. openLaunchWindow checks the cached
							// file on its own and shows nothing when the file is absent.
							Message msg = mHandler.obtainMessage();
							msg.what = OPEN_TAUNCH_WINDOW_POP_WHAT;
							Bundle b = new Bundle();
							b.putString("url", bean.getLaunchWindow().getUrl());
							b.putString("imgUrl", bean.getLaunchWindow().getimgUrl());
							b.putString("id", bean.getLaunchWindow().getId());
							msg.setData(b);
							mHandler.sendMessage(msg);
							openLaunchWindow(launchWindow.isCanClose());

						} else {
							if (!EmptyUtils.isEmpty(launchWindow.getUrl())) {
								IntentUtil.getInstance().toJiaLaunchWindowActivity(activity, launchWindow.getUrl(), launchWindow.isCanClose(), launchWindow.getActiveTime());
							}
						}

					}

					// Reruns the gating so the lock states reflect the refreshed VIP flags.
					initHomeView();
					if (viewHolder.view_drawer.getVisibility() == View.VISIBLE) {
						viewHolder.view_drawer.setUserInfo();
					}
				}
			}

			@Override
			public void onFinish() {}

			/**
			 * 请求开始调用
			 */
			@Override
			public void onStart(){}
		};
	}

	/**
	 * Uses the launch window id as the file name under external storage /jmm/cache/launchwindow.
	 * That is the same path the OPEN_TAUNCH_WINDOW_POP_WHAT download writes to. An empty id
	 * returns at once, and tapping the dialog opens the window's URL.
	 */
	private void openLaunchWindow(boolean canClose) {
		String flashPicName = AccountManager.getInstance().getUser().getLaunchWindow().getId();
		if (flashPicName == null || TextUtils.isEmpty(flashPicName)) {
			return;
		}
		String resourcePath = Environment.getExternalStorageDirectory() + "/jmm/cache/launchwindow";
		String flashPicPath = resourcePath + "/" + flashPicName;
		File file = new File(resourcePath);
		// Creates the cache folder so that the existence check and the downloader work in the same
		// directory.
		if (!file.exists()) {
			file.mkdirs();
		}
		if (CommonUtil.isFileExists(file, flashPicName)) {
			JiaLaunchWindowDialog dialog = new JiaLaunchWindowDialog(new CallBack() {
				public void execute() {
					super.execute();
					String url = AccountManager.getInstance().getUser().getLaunchWindow().getUrl();
					IntentUtil.getInstance().toJiaLaunchWindowActivitys(activity, url);
				}
			}, canClose);
			dialog.createAndShowDialog(activity);
			dialog.setImage(activity, flashPicPath);
		}

	}

	@Override
	public void onClick(View view) {
		// Without a current house, only the drawer, add-house, house-list and guide-dismiss
		// buttons work; every other tap shows a toast and stops.
		if (houseBean == null && view.getId() != R.id.img_drawer && view.getId() != R.id.img_add_house && view.getId() != R.id.img_house_list && view.getId() != R.id.btn_i_know) {
			ToastUtil.showMessage("请先新建一套量房");
			return;
		}
		// The same example-house test as initHomeView. An example house skips the VIP checks in
		// the feature cases below.
		int impliticHouse = 0;
		if (houseBean != null && houseBean.getExampleHouse() != null && !houseBean.getExampleHouse().isEmpty()) {
			impliticHouse = 1;
		}

		switch (view.getId()) {
		case R.id.img_drawer:// 账户信息
			UmengAppUtil.mjlfSet(activity);
			viewHolder.view_drawer.animOpen();
			break;
		case R.id.img_add_house:// 新建量房
			// The dialog returns comma-separated fields: village, building, bedrooms, living
			// rooms, washrooms. "A,3,2,1,1" gives village A, building 3 and rooms 2/1/1. In
			// "A,3,x,1,1", parseInt fails at "x", living and washing rooms stay unset, and
			// creation still runs.
			new JiaAddHouseDialog(new CallBack<String>() {
				public void execute(String houseInfoStr) {
					super.execute();
					String[] houseInfo = houseInfoStr.split(",");
					// The previous house is saved before being replaced, so createHouse's failure
					// branch can restore it.
					prevHouseBean = houseBean;
					houseBean = new MJHouseBean();
					houseBean.setVillage(houseInfo[0]);
					houseBean.setBuildingNo(houseInfo[1]);

					houseBean.setCreatedTime(System.currentTimeMillis());
					try {
						houseBean.setBeddingRooms(Integer.parseInt(houseInfo[2]));
						houseBean.setLivingRooms(Integer.parseInt(houseInfo[3]));
						houseBean.setWashingRooms(Integer.parseInt(houseInfo[4]));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					createHouse();
				};
			}, null).createAndShowDialog(activity);

			break;
		case R.id.txt_title:// 量房、户型、工具、云渲染、案例
			IntentUtil.getInstance().startActivity(activity, JiaHomePagesActivity.class);
			break;
		case R.id.img_house_list:// 量房列表
			IntentUtil.getInstance().toJiaMyHouseListActivity(activity, houseBean);

			break;
		case R.id.txt_house_name:
			IntentUtil.getInstance().toJiaOtherInfoActivity(this, houseBean, sHouseBaseInfo);
			break;
		case R.id.txt_synchronization:// 同步
			mannulSyncDialog();
			break;
		case R.id.txt_synergy:// 协同
			// A house without an id ignores the tap silently.
			if (houseBean.getId().isEmpty())
				return;
			UmengAppUtil.syn(activity);
			new JiaShareFileDialog(new CallBack<String>() {
				public void execute(String phone) {
					super.execute(phone);
					toOtherRequest(phone);
				};
			}).createAndShowDialog(activity);
			break;
		case R.id.txt_share:// 分享
			UmengAppUtil.shared(activity);
			// Share receives the design module, or null when the house has none.
			JiaHouseModuleBean moduleBean = null;
			if (houseModuleList != null) {
				for (JiaHouseModuleBean moudule : houseModuleList) {
					if (TextUtils.equals(moudule.tag, "HOUSE_DESIGN")) {
						moduleBean = moudule;
						break;
					}
				} 
			}
			IntentUtil.getInstance().toJiaShareActivity(activity, houseBean, moduleBean);
			break;

		case R.id.view_measure:// 量房
			UmengAppUtil.intelligenceMeasure(activity);
			eidtMeasure();

			break;
		case R.id.view_budget:// 预算
			UmengAppUtil.budget(activity);
			// Only the overall isVip flag is checked here, not the per-feature flags that
			// initHomeView uses to draw the lock state. A blocked tap opens the benefit page.
			if (impliticHouse == 0 && (AccountManager.getInstance().getUser().getVip() == null || !AccountManager.getInstance().getUser().getVip().isVip())) {
				IntentUtil.getInstance().toJiaBenefitPopularizeActivity(activity, false);
				return;
			}
			// A house with a quotation opens the quotation page. Otherwise, a house with a demand
			// report opens the budget page, and a house with neither opens the demand-by-room
			// page. These flags are changed by the action_update_house broadcast.
			if (houseBean.hasQuotationR) {
				IntentUtil.getInstance().toJiaBaoJiaInfoActivity(activity, houseBean);
			} else {
				if (houseBean.hasDemandR) {
					IntentUtil.getInstance().toJiaBaoJiaActivity(activity, houseBean, false);
				} else {
					IntentUtil.getInstance().toJiaNeedReportByRoomActivity(activity, houseBean);
				}
			}
			break;
		case R.id.view_layout:// 布局
			UmengAppUtil.intelligenceLayout(activity);
			if (impliticHouse == 0 && (AccountManager.getInstance().getUser().getVip() == null || !AccountManager.getInstance().getUser().getVip().isVip())) {
				IntentUtil.getInstance().toJiaBenefitPopularizeActivity(activity, false);
				return;
			}
			// Layout opens only after the version compare result reaches MyHandler.
			versionAgreedForEditDesign();
			break;
		case R.id.view_hydroelectric:// 水电
			UmengAppUtil.circuit(activity);
			if (impliticHouse == 0 && (AccountManager.getInstance().getUser().getVip() == null || !AccountManager.getInstance().getUser().getVip().isVip())) {
				IntentUtil.getInstance().toJiaBenefitPopularizeActivity(activity, false);
				return;
			}
			versionAgreedForHydroelectric();
			
			break;
		case R.id.view_material_calculate:// 材料计算
			UmengAppUtil.materialsalculate(activity);
			if (impliticHouse == 0 && (AccountManager.getInstance().getUser().getVip() == null || !AccountManager.getInstance().getUser().getVip().isVip())) {
				IntentUtil.getInstance().toJiaBenefitPopularizeActivity(activity, false);
				return;
			}
			IntentUtil.getInstance().toJiaMaterialCalculateActivity(activity, houseBean);
			break;
		case R.id.view_marketing:// 营销获客
			if (impliticHouse == 0 && (AccountManager.getInstance().getUser().getVip() == null || !AccountManager.getInstance().getUser().getVip().isVip())) {
				IntentUtil.getInstance().toJiaBenefitPopularizeActivity(activity, false);
				return;
			}
			IntentUtil.getInstance().toJiaMaketingGusetActivity(activity);
			break;
		case R.id.btn_i_know:
			viewHolder.layout_new_user_guide.setVisibility(View.GONE);

			// Storing 1 keeps the guide overlay hidden on later launches.
			SharedPreferences.Editor e = preferences.edit();
			e.putInt("new_user_guide", 1);
			e.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the new house's fields as a JSON object to the SDK with an empty house id. The
	 * callback turns the result code into one handler message, or into none.
	 */
	private void createHouse() {

		com.alibaba.fastjson.JSONObject houseInfo = new com.alibaba.fastjson.JSONObject();
		houseInfo.put("village", houseBean.getVillage());
		houseInfo.put("buildingNo", houseBean.getBuildingNo());
		houseInfo.put("beddingRooms", houseBean.getBeddingRooms());
		houseInfo.put("livingRooms", houseBean.getLivingRooms());
		houseInfo.put("washingRooms", houseBean.getWashingRooms());

		MJSdk.createSurveyWithHouseId(activity, "", "_id", false, houseInfo.toJSONString(), new MJSdk.CallBackToAppListener() {
			public void onEvent(String sJsonResponse) {
				LogUtil.trace("createSurveyWithHouseId onEvent= " + sJsonResponse);
				try {
					JSONObject jsonObject = new JSONObject(sJsonResponse);
					int errorCode = jsonObject.optInt("errorCode");
					String errorMsg = jsonObject.optString("errorMessage");
					// An obtained Message starts with what 0, which is EVENT_UPDATE_LIST. So
					// success, and the -1001 and -1300 codes that set nothing, all post a redraw.
					Message msg = mHandler.obtainMessage();
					if (errorCode == 0) {
						// The new id is read from "identifer._id". It is stored on houseBean and
						// persisted as the current "houseId".
						JSONObject jsonResult = jsonObject.optJSONObject("identifer");
						if (jsonResult != null) {
							String houseId = jsonResult.optString("_id");
							if (!TextUtils.isEmpty(houseId)) {
								createHouseId = houseId;
								houseBean._id = createHouseId;
								SPUtil.getInstance(activity).setSP("houseId", houseBean._id);
							}
						}

					} else if (errorCode == -1200) {
						msg.what = OPEN_SOS_HELP_WHAT;
						Bundle b = new Bundle();
						b.putString("url", jsonObject.optJSONObject("result").optString("url"));
						msg.setData(b);
						
					} else if (errorCode == -1201) {
						// -1201 posts nothing at all.
						return;
					} else if (errorCode == -1000) {
						msg.what = CREATE_HOUSE_WHAT;

					} else if (errorCode != -1001 && errorCode != -1300) {
						// Other failures put the previous house back only if the new house never
						// got an id. The SDK's message is appended to the toast when present.
						if (TextUtils.isEmpty(houseBean._id)) {
							houseBean = prevHouseBean;
						}
						msg.what = FAIL_WHAT;
						Bundle b = new Bundle();
						b.putString("message", "量房创建失败，请重试" + (TextUtils.isEmpty(errorMsg) ? "" : "，" + errorMsg));
						msg.setData(b);
						
					}
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Queries a house's files asynchronously. A nonzero code toasts the SDK's raw message. Success
	 * replaces houseBean from "info" and houseModuleList from "files", then posts a redraw. If
	 * "result" is missing, nothing is posted.
	 */
	private void getHouseBaseInfo(String identifer) {
		MJSdk.startQueryHouseFiles(identifer, "_id", new MJSdk.CallBackToAppListener() {
			@Override
			public void onEvent(String sJsonResponse) {
				LogUtil.trace("startQueryHouseFiles onEvent= " + sJsonResponse);
				try {
					JSONObject jsonObject = new JSONObject(sJsonResponse);
					int errorCode = jsonObject.optInt("errorCode");
					if (errorCode != 0) {
						String errorMsg = jsonObject.optString("errorMessage");
						Message msg = mHandler.obtainMessage();
						msg.what = FAIL_WHAT;
						Bundle b = new Bundle();
						b.putString("message", errorMsg);
						msg.setData(b);
						mHandler.sendMessage(msg);
						return;
					} else {
						JSONObject jsonResult = jsonObject.optJSONObject("result");
						if (jsonResult == null)
							return;
						JSONObject jsonObjectInfo = jsonResult.optJSONObject("info");
						if (jsonObjectInfo != null) {
							sHouseBaseInfo = jsonObjectInfo.toString();
							// Replaces houseBean from within the callback, before the redraw
							// message is handled.
							houseBean = com.alibaba.fastjson.JSONObject.parseObject(sHouseBaseInfo, MJHouseBean.class);

						}

						// optString returns the array's JSON text. An empty value leaves the
						// previous house's module list in place.
						String jsonFiles = jsonResult.optString("files");
						if (!TextUtils.isEmpty(jsonFiles)) {
							houseModuleList = com.alibaba.fastjson.JSONObject.parseArray(jsonFiles, JiaHouseModuleBean.class);
						}
						mHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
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
	 * Sends the current house id and the entered phone number as a share request. In onNormal it
	 * shows a toast and remembers the phone in the GPValues.JIA_PHONE preferences, under a key of
	 * the same name.
	 */
	protected void toOtherRequest(final String phone) {
		JiaShareFileRequest shareRequest = new JiaShareFileRequest();
		shareRequest.setHouseId(houseBean.getId());
		shareRequest.setReceiver(phone);

		new JiaBaseAsyncHttpTask(activity, shareRequest) {
			@Override
			public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
				ToastUtil.showMessage("协同成功");
				preferences = getSharedPreferences(GPValues.JIA_PHONE, MODE_PRIVATE);
				SharedPreferences.Editor e = preferences.edit();
				e.putString(GPValues.JIA_PHONE, phone);
				e.commit();
			}

		};

	}

	private void mannulSyncDialog() {
		// Only the confirm callback, execute(), starts the sync.
		JiaBaseDialog guideDialog = new JiaBaseDialog(new CallBack() {
			public void execute() {
				super.execute();
				mannualSync();
			};
		}, "确定要同步该房屋吗？", true);
		guideDialog.createAndShowDialog(activity);
	}

	/**
	 * The SDK reports -100 while the sync is still running; the end of the sync then arrives
	 * through SdkEventListener. 0 means it is already done, and any other code toasts a failure.
	 */
	private void mannualSync() {
		MJSdk.manualSyncHouseFileData(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
			@Override
			public void onEvent(String sJsonResponse) {
				LogUtil.trace("manualSyncHouseFileData onEvent= " + sJsonResponse);
				try {
					JSONObject jsonObject = new JSONObject(sJsonResponse);
					int errorCode = jsonObject.optInt("errorCode");
					if (errorCode == -100) {
						bMannulSync = true;
						mHandler.sendEmptyMessage(SYNC_HOUSE_INFO_ING);
					} else if (errorCode == 0) {
						bMannulSync = false;
						mHandler.sendEmptyMessage(EVENT_HIDE_PROGRESS);
					} else {
						String errorMsg = jsonObject.optString("errorMessage");
						Message msg = mHandler.obtainMessage();
						msg.what = FAIL_WHAT;
						Bundle b = new Bundle();
						b.putString("message", "同步失败" + (TextUtils.isEmpty(errorMsg) ? "" : "，" + errorMsg));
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
	 * Field names match the view ids used in onClick, such as R.id.img_drawer.
	 */
	class ActivityViewHolder extends TitleViewHolder {
		RelativeLayout layout_head;
		TextView txt_title;
		ImageView img_add_house;
		RelativeLayout img_house_list;
		RelativeLayout layout_house_info;
		TextView txt_house_name;
		TextView txt_house_time;
		ImageView img_floor_plan;
		ImageView img_no_data;
		TextView txt_synchronization;
		TextView txt_synergy;
		TextView txt_share;
		JiaHomeItemVIew view_measure;
		JiaHomeItemVIew view_budget;
		JiaHomeItemVIew view_layout;
		JiaHomeItemVIew view_hydroelectric;
		JiaHomeItemVIew view_material_calculate;
		JiaHomeItemVIew2 view_marketing;
		DrawerView view_drawer;
		ImageView img_drawer;
		RelativeLayout layout_new_user_guide;
		ImageView btn_i_know;
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), "action_update_house")) {
				// -1 means the extra is absent, and only flags that are present get changed. For
				// example, hasDemandR=1 alone sets houseBean.hasDemandR to true and sends
				// {"hasDemandR":true} to the SDK.
				int hasDemandR = intent.getIntExtra("hasDemandR", -1);
				int hasQuotationR = intent.getIntExtra("hasQuotationR", -1);
				int hasDemandQuantityR = intent.getIntExtra("hasDemandQuantityR", -1);
				com.alibaba.fastjson.JSONObject houseInfo = new com.alibaba.fastjson.JSONObject();
				if (hasDemandR >= 0) {
					houseBean.hasDemandR = hasDemandR > 0 ? true : false;
					houseInfo.put("hasDemandR", houseBean.hasDemandR);
				}
				if (hasQuotationR >= 0) {
					houseBean.hasQuotationR = hasQuotationR > 0 ? true : false;
					houseInfo.put("hasQuotationR", houseBean.hasQuotationR);
				}
				if (hasDemandQuantityR >= 0) {
					houseBean.hasDemandQuantityR = hasDemandQuantityR > 0 ? true : false;
					houseInfo.put("hasDemandQuantityR", houseBean.hasDemandQuantityR);
				}
				modifyHouseInfo(houseInfo.toJSONString());
			} else if (TextUtils.equals(intent.getAction(), "action_del_current_house")) {
				// Reloads the house list after the current house is deleted.
				getHouse();
			} else if (TextUtils.equals(intent.getAction(), "action_update_userinfo")) {
				viewHolder.view_drawer.setUserInfo();
			} else if (TextUtils.equals(intent.getAction(), "action_update_avatar")) {
				viewHolder.view_drawer.updateAvatar();
			} else if (TextUtils.equals(intent.getAction(), "action_copy_house")) {
				getHouse();
			} else if (TextUtils.equals(intent.getAction(), "action_house_base_info")) {
				// Replaces sHouseBaseInfo so the next visit to the other-info page sees the edit.
				// The five fields are copied into the current houseBean before the redraw.
				sHouseBaseInfo = intent.getStringExtra("string_extra");
				MJHouseBaseInfoBean houseBaseInfoBean = com.alibaba.fastjson.JSONObject.parseObject(sHouseBaseInfo, MJHouseBaseInfoBean.class);
				houseBean.setBuildingNo(houseBaseInfoBean.buildingNo);
				houseBean.setVillage(houseBaseInfoBean.village);
				houseBean.setBeddingRooms(houseBaseInfoBean.beddingRooms);
				houseBean.setLivingRooms(houseBaseInfoBean.livingRooms);
				houseBean.setWashingRooms(houseBaseInfoBean.washingRooms);
				showHouse();
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_home_activity;
	}

	/**
	 * Dispatches on the "event" field of each SDK message. Unknown events, and JSON that fails to
	 * parse, are ignored.
	 */
	private class SdkEventListener implements MJSdk.MessageListener {
		@Override
		public void onSdkEvent(String msg) {
			LogUtil.trace("onSdkEvent = " + msg);
			try {
				JSONObject jsonObject = new JSONObject(msg);
				String jsonEvent = jsonObject.optString("event");
				// The handler calls getHouse, so the list is re-queried after a list sync.
				if (jsonEvent.equals("event_sync_house_list_complete")) {
					mHandler.sendEmptyMessage(SYNC_HOUSE_LIST_COMPLETE);
				} else if (jsonEvent.equals("event_sync_house_complete")) {
					// Complete events are ignored outside a manual sync. Progress is hidden before
					// the house check, so a completion for another house closes the dialog but
					// leaves bMannulSync set.
					if (bMannulSync) {
						mHandler.sendEmptyMessage(EVENT_HIDE_PROGRESS);
					} else {
						return;
					}
					JSONObject identifer = jsonObject.optJSONObject("identifer");
					String houseId = identifer.optString("_id");
					if (!houseId.equals(houseBean._id)) {
						return;
					}
					bMannulSync = false;
					JSONObject exceptionError = jsonObject.optJSONObject("exceptionError");
					// 0 shows a done toast; any other code shows the SDK's error text.
					int errorCode = exceptionError.optInt("errorCode");
					if (errorCode == 0) {
						ToastUtil.showMessage("同步完成！");

					} else {
						ToastUtil.showMessage(exceptionError.optString("errorMessage"));
					}
				} else if (jsonEvent.equals("event_sync_photo_list_complete")) {
					// Photo-list completion only hides progress during a manual sync and leaves
					// the flag unchanged.
					if (bMannulSync) {
						mHandler.sendEmptyMessage(EVENT_HIDE_PROGRESS);
					} else {
						return;
					}
				} else if (jsonEvent.equals("event_shared_wx_little_programm")) {
					// Builds the mini program path from the event's view and houseId. For example,
					// houseId "h1" and view "3d" give "/pages/viewer/index?houseId=h1&type=3d".
					JSONObject result = jsonObject.optJSONObject("exceptionError").optJSONObject("result");
					String viwe = result.optString("view");
					String houseId = result.optString("houseId");
					sharedMinPath = "/pages/viewer/index?houseId=" + houseId + "&type=" + viwe;
					Message msg1 = mHandler.obtainMessage();
					msg1.what = SYNC_HOUSE_INFO_ING;
					mHandler.sendMessage(msg1);
					// 先同步房屋数据，成功后再拉起小程序
					new Thread() {
						@Override
						public void run() {
							MJReqBean.SdkManuaSyncFileReq2 manaualSyncFileReq = new MJReqBean.SdkManuaSyncFileReq2();
							// Syncs the current houseBean, not the houseId taken from the event.
							manaualSyncFileReq.identifer._id = houseBean._id;
							String sJsonRequest = manaualSyncFileReq.getString();
							String sJsonResponse = MJSdk.getInstance().Execute(sJsonRequest);
							try {
								JSONObject jsonObject = new JSONObject(sJsonResponse);
								int errorCode = jsonObject.optInt("errorCode");
								if (errorCode == 0) {
									Message msg = mHandler.obtainMessage();
									msg.what = SHARED_LITTLE_PROGRAMM;
									mHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Posted after SHARED_LITTLE_PROGRAMM, and also when the sync fails or
							// its response does not parse, so the progress dialog closes in every
							// case.
							Message msg = mHandler.obtainMessage();
							msg.what = EVENT_HIDE_PROGRESS;
							mHandler.sendMessage(msg);

						}
					}.start();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Runs on the Looper it was bound to at construction, which is where SDK callback results are
	 * turned into screen changes.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EVENT_UPDATE_LIST:
				showHouse();

				break;
			case EVENT_HIDE_PROGRESS:
				hideProgressDialog();
				break;

			case CREATE_HOUSE_WHAT:
				if (!TextUtils.isEmpty(createHouseId))
					getHouseBaseInfo(createHouseId);
				break;
			case FAIL_WHAT:
				hideProgressDialog();
				Bundle b2 = msg.getData();
				String errorMsg = b2.getString("message");
				ToastUtil.showMessage(errorMsg);
				break;
			case EDIT_HOUSE_WHAT:
				getHouseBaseInfo(houseBean._id);
				break;
			case GET_AREA_LIST_WHAT:
				Bundle b = msg.getData();
				String areaListJsonStr = b.getString("areaListStr");
				IntentUtil.getInstance().toJiaAreaListActivity(activity, areaListJsonStr, 0);
				break;

			case SYNC_HOUSE_INFO_ING:
				showProgressDialog("正在同步房屋数据...");
				break;

			case SYNC_HOUSE_LIST_COMPLETE:
				getHouse();
				break;
			case VERSION_AGREED_FOR_EDIT_DESIGN:
				// Example: versionAgreed false, surveyVertion 5 and a stored version of 3 show the
				// merge dialog. A stored 5, or versionAgreed true, opens the layout directly with
				// no merge.
				boolean versionAgreed = msg.getData().getBoolean("versionAgreed");
				final int surveyVertion = msg.getData().getInt("surveyVertion");// 量尺版本号
				// 1.如果不一致，则首先判断本地第一次打开布局时保存了surveyVertion
				// a) 保存了，则比较量尺版本号是否一致，如果一致直接进入布局页面，如果不一致则走2；
				// b) 没保存，则走2；
				// 2.进入布局，则保存当前的surveyVertion；
				if (!versionAgreed && surveyVertion != SPSurveyDesignVersionUtil.getInstance(activity).getSP("surveyDesignVersion_" + houseBean._id)) {
					// Both choices store the new version, so the prompt appears once per survey
					// version per house. Confirm, execute(), passes true to merge; cancel,
					// execute(int), passes false.
					new JiaBaseDialog(new CallBack() {
						public void execute() {
							SPSurveyDesignVersionUtil.getInstance(activity).setSP("surveyDesignVersion_" + houseBean._id, surveyVertion);
							// 确定
							editDesignViewWithHouseId(true);
						}

						public void execute(int requestCode) {
							SPSurveyDesignVersionUtil.getInstance(activity).setSP("surveyDesignVersion_" + houseBean._id, surveyVertion);
							// 取消
							editDesignViewWithHouseId(false);
						}
					}, "由于您修改了量尺数据，是否要将修改后的量尺数据合并？如果合并您的布局数据及水电数据将被清空，确定要合并吗？", true).createAndShowDialog(activity);
				} else {
					editDesignViewWithHouseId(false);
				}

				break;
			case VERSION_AGREED_FOR_HYDROELECTRIC:// 水电
				// Uses the same "surveyDesignVersion_<id>" key as the layout case, so answering
				// either prompt suppresses the other for the same version.
				boolean versionAgreed2 = msg.getData().getBoolean("versionAgreed");
				final int surveyVertion2 = msg.getData().getInt("surveyVertion");// 量尺版本号
				// 1.如果不一致，则首先判断本地第一次打开布局时保存了surveyVertion
				// a) 保存了，则比较量尺版本号是否一致，如果一致直接进入布局页面，如果不一致则走2；
				// b) 没保存，则走2；
				// 2.进入布局，则保存当前的surveyVertion；
				if (!versionAgreed2 && surveyVertion2 != SPSurveyDesignVersionUtil.getInstance(activity).getSP("surveyDesignVersion_" + houseBean._id)) {
					new JiaBaseDialog(new CallBack() {
						public void execute() {
							SPSurveyDesignVersionUtil.getInstance(activity).setSP("surveyDesignVersion_" + houseBean._id, surveyVertion2);
							// 确定
							openHydroelectricPage(true);
						}

						public void execute(int requestCode) {
							SPSurveyDesignVersionUtil.getInstance(activity).setSP("surveyDesignVersion_" + houseBean._id, surveyVertion2);
							// 取消
							openHydroelectricPage(false);
						}
					}, "由于您修改了量尺数据，是否将修改后的量尺数据合并？如果合并您的布局数据及水电数据将被清空，确定要合并吗？", true).createAndShowDialog(activity);
				} else {
					openHydroelectricPage(false);
				}

				break;
			case OPEN_SETTING_WHAT:
				Bundle b3 = msg.getData();
				String settingJsonStr = b3.getString("settingJsonStr");
				// Opens the distribution-box settings with the -100 result JSON from
				// openHydroelectricPage.
				IntentUtil.getInstance().toJiaDistributionBoxSettingActivity(activity, houseBean, settingJsonStr);

				break;

			// Posted on -1200 from the preview, create, version-compare, layout, hydroelectric and
			// survey callbacks.
			case OPEN_SOS_HELP_WHAT:
				IntentUtil.getInstance().toJiaSosHelpActivitys(activity, "http://help.example/files/tutorial/video_mjzx.html");
				break;
			case OPEN_VIDEO_HELP_WHAT:
				// Shown only while AccountManager's video pop flag is set. The dialog is attached
				// to MJSdk's pSdkBaseActivity, not to this activity.
				if (AccountManager.getInstance().getVideoPopFlag()) {
					new JiaVideoLearningDialog(new CallBack() {
						public void execute() {
							super.execute();
							IntentUtil.getInstance().toJiaVideoPlayHelpActivitys(activity, "http://help.example/files/tutorial/video_mjzx.html");
						};
					}).createAndShowDialog(MJSdk.getInstance().pSdkBaseActivity);
				}
				break;

			case OPEN_TAUNCH_WINDOW_POP_WHAT:
				// Downloads the launch image to the same file path that openLaunchWindow checks.
				// The listener ignores the bitmap; only the file on disk is used.
				String imgUrl = msg.getData().getString("imgUrl");
				String id = msg.getData().getString("id");
				String resourcePath = Environment.getExternalStorageDirectory() + "/jmm/cache/launchwindow";
				String flashPicPath = resourcePath + "/" + id;
				MJSdkImageDownLoader imageDownLoader = new MJSdkImageDownLoader(MyApplication.mActivity, resourcePath);
				imageDownLoader.loadImage(0, imgUrl, flashPicPath, id, -1, new MJSdkImageDownLoader.AsyncImageLoaderListener() {

					@Override
					public void onImageLoader(int tag, Bitmap bitmap) {
					}
				});

				break;
			case SHARED_LITTLE_PROGRAMM:
				sharedWx();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Set in SdkEventListener before SHARED_LITTLE_PROGRAMM is posted; sharedWx reads it
	 * afterwards.
	 */
	private String sharedMinPath;

	/**
	 * Launches the release build of the mini program at sharedMinPath.
	 */
	protected void sharedWx() {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		WXLaunchMiniProgram.Req req2 = new WXLaunchMiniProgram.Req();
		req2.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
		req2.path = sharedMinPath; // 拉起小程序页面的可带参路径
		req2.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
		api.sendReq(req2);
	}

	/**
	 * Compares survey and design versions before opening the layout. Codes -1000, -1001 and -1300
	 * leave what at 0, so the handler only redraws the house card. -1201 posts nothing.
	 */
	private void versionAgreedForEditDesign() {
		MJSdk.getInstance().surveyDesignVersionCompareWithHouseId(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
			@Override
			public void onEvent(String sJsonResponse) {
				LogUtil.trace("versionAgreedForEditDesign onEvent= " + sJsonResponse);

				try {
					JSONObject jsonObject = new JSONObject(sJsonResponse);
					int errorCode = jsonObject.optInt("errorCode");
					String errorMsg = jsonObject.optString("errorMessage");
					Message msg = mHandler.obtainMessage();
					if (errorCode == 0) {
						JSONObject result = jsonObject.optJSONObject("result");
						// A missing field counts as agreed, which opens the layout without the
						// merge prompt.
						boolean versionAgreed = result.optBoolean("versionAgreed", true);
						int surveyVertion = result.optInt("surveyVertion");
						msg.what = VERSION_AGREED_FOR_EDIT_DESIGN;
						Bundle b = new Bundle();
						b.putBoolean("versionAgreed", versionAgreed);
						b.putInt("surveyVertion", surveyVertion);
						msg.setData(b);

					} else if (errorCode == -1200) {
						msg.what = OPEN_SOS_HELP_WHAT;
						Bundle b = new Bundle();
						b.putString("url", jsonObject.optJSONObject("result").optString("url"));
						msg.setData(b);
						

					} else if (errorCode == -1201) {
						return;

					} else if (errorCode != -1001 && errorCode != -1000 && errorCode != -1300) {
						msg.what = FAIL_WHAT;
						Bundle b = new Bundle();
						b.putString("message", "打开布局提示：" + (TextUtils.isEmpty(errorMsg) ? "" : "，" + errorMsg));
						msg.setData(b);
					}
					mHandler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * bFlag carries the merge choice from the version dialog. The layout editor opens on the
	 * "HOUSE_DESIGN" module.
	 */
	private void editDesignViewWithHouseId(boolean bFlag) {
		MJSdk.getInstance().editDesignViewWithHouseId(activity, houseBean._id, "_id", "HOUSE_DESIGN", bFlag, true, new MJSdk.CallBackToAppListener() {
			@Override
			public void onEvent(String sJsonResponse) {
				LogUtil.trace("editDesignViewWithHouseId onEvent= " + sJsonResponse);
				try {
					JSONObject jsonObject = new JSONObject(sJsonResponse);
					int errorCode = jsonObject.optInt("errorCode");
					String errorMsg = jsonObject.optString("errorMessage");
					Message msg = mHandler.obtainMessage();
					if (errorCode == -1200) {
						msg.what = OPEN_SOS_HELP_WHAT;
						Bundle b = new Bundle();
						b.putString("url", jsonObject.optJSONObject("result").optString("url"));
						msg.setData(b);
						

					} else if (errorCode == -1201) {
						return;

					} else if (errorCode != 0 && errorCode != -1001 && errorCode != -1000 && errorCode != -1300) {
						msg.what = FAIL_WHAT;
						Bundle b = new Bundle();
						b.putString("message", "打开布局提示：" + (TextUtils.isEmpty(errorMsg) ? "" : "，" + errorMsg));
						msg.setData(b);
					}
					mHandler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * The same compare as versionAgreedForEditDesign, except that success routes to the
	 * hydroelectric dialog.
	 */
	private void versionAgreedForHydroelectric() {
		MJSdk.getInstance().surveyDesignVersionCompareWithHouseId(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
			@Override
			public void onEvent(String sJsonResponse) {
				LogUtil.trace("versionAgreedForHydroelectric onEvent= " + sJsonResponse);

				try {
					JSONObject jsonObject = new JSONObject(sJsonResponse);
					int errorCode = jsonObject.optInt("errorCode");
					String errorMsg = jsonObject.optString("errorMessage");

					Message msg = mHandler.obtainMessage();
					if (errorCode == 0) {
						JSONObject result = jsonObject.optJSONObject("result");
						boolean versionAgreed = result.optBoolean("versionAgreed", true);
						int surveyVertion = result.optInt("surveyVertion");
						msg.what = VERSION_AGREED_FOR_HYDROELECTRIC;
						Bundle b = new Bundle();
						b.putBoolean("versionAgreed", versionAgreed);
						b.putInt("surveyVertion", surveyVertion);
						msg.setData(b);

					} else if (errorCode == -1200) {
						msg.what = OPEN_SOS_HELP_WHAT;
						Bundle b = new Bundle();
						b.putString("url", jsonObject.optJSONObject("result").optString("url"));
						msg.setData(b);
						
					}  else if (errorCode == -1201) {
						return;

					} else if (errorCode != -1001 && errorCode != -1000 && errorCode != -1300) {
						msg.what = FAIL_WHAT;
						Bundle b = new Bundle();
						b.putString("message", "打开布局提示：" + (TextUtils.isEmpty(errorMsg) ? "" : "，" + errorMsg));
						msg.setData(b);
					}
					mHandler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens the hydroelectric editor on the "HOUSE_DESIGN" module, with bFlag as the merge choice.
	 * -100 means the distribution box must be set up first.
	 */
	private void openHydroelectricPage(boolean bFlag) {
		MJSdk.getInstance().circuitPluginViewWithHouseId(activity, houseBean._id, "_id", "HOUSE_DESIGN", bFlag, true, new MJSdk.CallBackToAppListener() {
			@Override
			public void onEvent(String sJsonResponse) {
				LogUtil.trace("openHydroelectricPage onEvent= " + sJsonResponse);
				try {
					JSONObject jsonObject = new JSONObject(sJsonResponse);
					int errorCode = jsonObject.optInt("errorCode");
					String errorMsg = jsonObject.optString("errorMessage");
					Message msg = mHandler.obtainMessage();
					if (errorCode == -100) {
						// 需要先设置配电箱
						msg.what = OPEN_SETTING_WHAT;
						String settingJsonStr = jsonObject.optString("result");
						Bundle b = new Bundle();
						b.putString("settingJsonStr", settingJsonStr);
						msg.setData(b);

					} else if (errorCode == -1200) {
						msg.what = OPEN_SOS_HELP_WHAT;
						Bundle b = new Bundle();
						b.putString("url", jsonObject.optJSONObject("result").optString("url"));
						msg.setData(b);

					} else if (errorCode == -1201) {
						return;

					} else if (errorCode != 0 && errorCode != -1001 && errorCode != -1000 && errorCode != -1300) {
						msg.what = FAIL_WHAT;
						Bundle b = new Bundle();
						b.putString("message", "打开水电提示：" + (TextUtils.isEmpty(errorMsg) ? "" : "，" + errorMsg));
						msg.setData(b);
					}
					mHandler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Unlike the other callbacks, each branch here sends its own message. 0, -1001 and -1300 send
	 * nothing, and -1000 reloads the house files so survey edits appear on the card.
	 */
	private void eidtMeasure() {
		MJSdk.editSurveyViewWithHouseId(activity, houseBean._id, "_id", new MJSdk.CallBackToAppListener() {
			@Override
			public void onEvent(String sJsonResponse) {
				LogUtil.trace("editSurveyViewWithHouseId onEvent= " + sJsonResponse);
				try {
					JSONObject jsonObject = new JSONObject(sJsonResponse);
					int errorCode = jsonObject.optInt("errorCode");
					String errorMsg = jsonObject.optString("errorMessage");
					Message msg = mHandler.obtainMessage();
					if (errorCode == 0) {
						return;
					} else if (errorCode == -1000) {
						msg.what = EDIT_HOUSE_WHAT;
						mHandler.sendMessage(msg);

					} else if (errorCode == -1200) {
						msg.what = OPEN_SOS_HELP_WHAT;
						Bundle b = new Bundle();
						b.putString("url", jsonObject.optJSONObject("result").optString("url"));
						msg.setData(b);
						mHandler.sendMessage(msg);

					} else if (errorCode == -1201) {
						// -1201 leads to the video help dialog here, whereas the other callbacks
						// ignore it.
						msg.what = OPEN_VIDEO_HELP_WHAT;

						mHandler.sendMessage(msg);

					} else if (errorCode == -1001 || errorCode == -1300) {
						return;

					} else {
						msg.what = FAIL_WHAT;
						Bundle b = new Bundle();
						b.putString("message", "编辑量尺失败，请重试" + (TextUtils.isEmpty(errorMsg) ? "" : "，" + errorMsg));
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
	 * On 0 the "areaList" string is passed to the area list page. Positive failure codes get a
	 * prefixed message; negative ones show the SDK's text as it is. -1201 posts nothing.
	 */
	private void getAreaList() {

		MJSdk.getAreaListWithHouseId(houseBean._id, "_id", new MJSdk.CallBackToAppListener() {

			@Override
			public void onEvent(String sJsonResponse) {
				LogUtil.trace("getAreaListWithHouseId onEvent= " + sJsonResponse);

				try {
					JSONObject jsonObject = new JSONObject(sJsonResponse);
					int errorCode = jsonObject.optInt("errorCode");
					String errorMsg = jsonObject.optString("errorMessage");
					Message msg = mHandler.obtainMessage();
					if (errorCode == 0) {
						String areaListStr = jsonObject.optJSONObject("result").optString("areaList");// 面积清单
						Bundle b = new Bundle();
						b.putString("areaListStr", areaListStr);
						msg.setData(b);
						msg.what = GET_AREA_LIST_WHAT;

					} else if (errorCode == -1201) {
						return;

					} else if (errorCode != -1001 && errorCode != -1000 && errorCode != -1300) {
						msg.what = FAIL_WHAT;
						Bundle b = new Bundle();
						// Example: code 5 with message "x" toasts the prefix, then "，x"; code -2
						// with "x" toasts only "x".
						if (errorCode > 0) {
							b.putString("message", "获取面积清单提示：" + (TextUtils.isEmpty(errorMsg) ? "" : "，" + errorMsg));

						} else {
							b.putString("message", errorMsg);

						}
						msg.setData(b);
					}
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Sends the changed flags to the SDK without waiting; the response is only logged. The
	 * broadcast receiver has already updated houseBean locally.
	 */
	private void modifyHouseInfo(String houseInfoJson) {

		MJSdk.modifyHouseInfoWithHouseId(houseBean._id, "_id", houseInfoJson, new MJSdk.CallBackToAppListener() {

			@Override
			public void onEvent(String sJsonResponse) {
				LogUtil.trace("modifyHouseInfoWithHouseId onEvent= " + sJsonResponse);

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MJSdk.getInstance().unregMessageListener(mListener);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (viewHolder.view_drawer.getLayoutDrawerVis() == View.VISIBLE) {
			viewHolder.view_drawer.animClose();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 15:// 切换当前房屋
				if (data != null) {
					houseBean = (MJHouseBean) data.getSerializableExtra("house");
					SPUtil.getInstance(activity).setSP("houseId", houseBean._id);
					getHouseBaseInfo(houseBean._id);
				}
				break;
			case 19:// 刷新用户信息
				getUserInfo();
				break;
			default:
				break;
			}
		}
	}
}
