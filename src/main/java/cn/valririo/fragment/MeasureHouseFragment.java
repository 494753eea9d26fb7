/*
 * Builds the measuring home screen: a banner carousel sized from the screen width and filled from
 * an HTTP request, plus tiles that each open a measuring-related screen. onActivityCreated
 * registers a local broadcast receiver and then calls initView. initView has ViewUtils populate
 * ActivityViewHolder's view fields before initViewDisplay and initListener use them. Banner
 * playback follows the fragment's visibility: it starts on resume and when shown, and pauses on
 * pause and when hidden. The receiver turns an action_get_house_type broadcast into a launch of
 * JiaAddHouseActivity carrying the broadcast's bean, and it is unregistered in both onDestroy and
 * onDetach.
 */
package cn.valririo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jalreza.lib.MJSdk;
import cn.valririo.adapter.MainBannerAdapter;
import cn.valririo.bean.JiaBannerBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.LogUtil;
import cn.valririo.common.UnMixable;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.dialog.JiaBuySuperVIPDialog;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetBannerRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.IntentUtil;
import cn.valririo.util.UmengAppUtil;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.JiaAddHouseActivity;
import com.jalreza.homedraw.activity.ManualCommunityListActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HardwareSupportListActivity;
import com.jalreza.homedraw.activity.intelligent_measure.MJ6HouseListActivity;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import java.util.List;

/**
 * 我的量房界面
 * 
 */
public class MeasureHouseFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myBroadcastReceiver = new MyBroadcastReceiver();
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// These two actions are the only ones MyBroadcastReceiver is registered for.
		myIntentFilter.addAction("action_get_house_type");
		myIntentFilter.addAction("action_selected_house_data");
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				myBroadcastReceiver, myIntentFilter);
		initView();
	}

	/**
	 * Returns the field holder itself, so unMixable and viewHolder name the same object.
	 * viewHolder is then used directly after injection.
	 */
	protected UnMixable initViewHolder() {
		return viewHolder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(
				myBroadcastReceiver);
	}

	private void initView() {
		unMixable = initViewHolder();
		ViewUtils.getInstance().viewInject(activity, unMixable);
		initViewDisplay();
		initListener();
	}

	protected void initViewDisplay() {
		int screenWidth = Utils.initScreenSize(activity).widthPixels;
		// Background height is 30% of the screen width, rounded; a 1080 px wide screen gives 324
		// px. The width is set to the full screen width.
		ViewGroup.LayoutParams bg = viewHolder.main_banner_bg.getLayoutParams();
		// 指定高
		bg.height = (int) (Math.round(screenWidth * 0.3d) * 1.0f);
		// 指定宽
		bg.width = screenWidth;
		viewHolder.main_banner_bg.setLayoutParams(bg);

		// 指定高
		ViewGroup.LayoutParams params = viewHolder.view_pager_banner
				.getLayoutParams();
		// Banner height is 40% of the width minus 20 px, rounded: (1080 - 20) * 0.4 = 424 px on a
		// 1080 px screen. The float multiply and int cast leave the rounded value unchanged.
		params.height = (int) (Math.round((screenWidth - 20) * 0.4d) * 1.0f);
		viewHolder.view_pager_banner.setLayoutParams(params);
		// 设置banner
		viewHolder.view_pager_banner.setDelayedTime(5000);
		// The request is asynchronous. Pages and the click listener are set only in showBannerData
		// once a non-empty response arrives; until then bannerList stays null.
		getBannerData();
	}

	protected void initListener() {
		viewHolder.myhouse.setOnClickListener(this);
		viewHolder.measure_library.setOnClickListener(this);
		viewHolder.at_will_measure.setOnClickListener(this);
		viewHolder.layout_add_house.setOnClickListener(this);
		viewHolder.txt_feedback.setOnClickListener(this);
		viewHolder.data_synergy.setOnClickListener(this);
		viewHolder.hardware_support.setOnClickListener(this);

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_measure_house_fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_add_house:// 添加自建房
			IntentUtil.getInstance().startActivity(activity,
					JiaAddHouseActivity.class);
			break;
		case R.id.myhouse:// 我的量房
			IntentUtil.getInstance().toMainMyHouseListActivityOfMJ6(activity,
					null, "我的量房", MJ6HouseListActivity.SELECTED_TO_MEASURE);
			break;
		case R.id.measure_library:// 户型库
			Intent intent = new Intent(activity, ManualCommunityListActivity.class);
			// The tile passes fixed extras: the int 3 under int_extra and the page title under
			// string_extra.
			intent.putExtra("int_extra", 3);
			intent.putExtra("string_extra", "户型库");
			activity.startActivity(intent);
			break;
		case R.id.at_will_measure:// 随意拍
			UmengAppUtil.home_photo(activity);
			// The logged-in user's phone number is passed to the SDK's free-photo list. getUser
			// must return a user here, since getPhone is called on it directly.
			UserInfoBean userInfo = AccountManager.getInstance().getUser();
			MJSdk.freedomPhotoList(activity, userInfo.getPhone(), null);
			break;
		case R.id.txt_feedback:// 使用说明
			UmengAppUtil.ideaFeedback(activity);
			IntentUtil.getInstance().toJiaVideoPlayHelpActivitys(activity, "http://tutorial.example/files/tutorial/video_mjzx.html");
			break;
		case R.id.data_synergy:// 数据协同
			IntentUtil.getInstance().toMainMyHouseListActivityOfMJ6(activity,
					null, "数据协同", MJ6HouseListActivity.SELECTED_TO_SYNERGY);
			break;
		case R.id.hardware_support:// 硬件支持
			IntentUtil.getInstance().startActivity(activity,
					MJ6HardwareSupportListActivity.class);
			break;
		}
	}

	private void getBannerData() {
		JiaGetBannerRequest mRequest = new JiaGetBannerRequest();
		mRequest.setCmd("get");
		new JiaBaseAsyncHttpTask(activity, mRequest) {

			@Override
			public void onNormal(JiaBaseResponse response, String errorMsg,
					String responseJson) {
				super.onNormal(response, errorMsg, responseJson);
				LogUtil.trace("responseJson=" + responseJson);
				if (!TextUtils.isEmpty(responseJson)) {
					// fastjson parses the whole body as an array of JiaBannerBean, replacing any
					// earlier list.
					bannerList = JSONObject.parseArray(
							responseJson, JiaBannerBean.class);
					showBannerData();
				}
			}
		};
	}

	private void showBannerData() {
		// 设置图片点击事件
		viewHolder.view_pager_banner
				.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
					@Override
					public void onPageClick(View view, int position) {
						// position indexes bannerList, the same list passed to setPages below, so
						// pages and click targets stay aligned. A banner with an empty url does
						// nothing on click.
						JiaBannerBean bean = bannerList.get(position);
						if (!TextUtils.isEmpty(bean.url)) {
							IntentUtil.getInstance().toJiaNormalWebActivity(
									activity, -1, bean.url);
						}
					}
				});
		// 设置数据
		viewHolder.view_pager_banner.setPages(bannerList,
				new MZHolderCreator<MainBannerAdapter>() {
					@Override
					public MainBannerAdapter createViewHolder() {
						return new MainBannerAdapter();
					}
				});
		viewHolder.view_pager_banner.start();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Pausing while hidden and restarting when shown, together with onPause and onResume, ties
		// auto-play to whether the fragment is on screen.
		if (hidden) {
			viewHolder.view_pager_banner.pause();
		} else {
			viewHolder.view_pager_banner.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.trace("measure_onPause");
		viewHolder.view_pager_banner.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.trace("measure_onResume");
		viewHolder.view_pager_banner.start();
	}

	private JiaBuySuperVIPDialog jiaBuySuperVIPDialog;

	private void showBuySuperVIPDialog(int hint) {
		// The dialog and its callback are created once and reused. Each call only updates the hint
		// before showing it, and confirming opens the super-VIP purchase screen with "mj_wd".
		if (jiaBuySuperVIPDialog == null) {
			jiaBuySuperVIPDialog = new JiaBuySuperVIPDialog(new CallBack() {
				@Override
				public void execute() {
					super.execute();
					IntentUtil.getInstance().toJiaBuySuperVIPActivity(activity,
							"mj_wd");
				}
			});
		}
		jiaBuySuperVIPDialog.setHint(hint);
		jiaBuySuperVIPDialog.createAndShowDialog(activity);
	}

	class ActivityViewHolder implements UnMixable {
		MZBannerView view_pager_banner;
		ImageView main_banner_bg;
		// 我的量房
		RelativeLayout myhouse;
		// 随意拍
		RelativeLayout at_will_measure;
		RelativeLayout measure_library;
		// 添加自建房
		LinearLayout layout_add_house;
		// 使用说明
		RelativeLayout txt_feedback;
		// 数据协同
		RelativeLayout data_synergy;
		// 硬件支持
		RelativeLayout hardware_support;
	}

	/**
	 * Created with the fragment, so the holder object exists before onActivityCreated; its view
	 * fields are null until viewInject runs.
	 */
	private ActivityViewHolder viewHolder = new ActivityViewHolder();
	protected UnMixable unMixable;
	private MyBroadcastReceiver myBroadcastReceiver;
	private List<JiaBannerBean> bannerList;

	@Override
	public void onDetach() {
		super.onDetach();
		// The receiver is unregistered here as well, guarded against the case where
		// onActivityCreated never created it.
		if (myBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(
					myBroadcastReceiver);
		}
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The house-type bean from the broadcast's bean_extra is forwarded under bean_extra2,
			// and the activity is started through the fragment.
			if (intent.getAction().equals("action_get_house_type")) {
				Intent i = new Intent(activity, JiaAddHouseActivity.class);
				i.putExtra("bean_extra2", intent.getSerializableExtra("bean_extra"));
				MeasureHouseFragment.this.startActivity(i);
			} else if (TextUtils.equals(intent.getAction(), "action_selected_house_data")) {

			}
		}
	}
}
