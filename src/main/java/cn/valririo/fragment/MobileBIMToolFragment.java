/*
 * Hosts two tabs in a view pager, NetGetCustomerFragment and MJ6LibraryManualFragment, switched by
 * the ideasBim and legacyBim buttons through ViewPagerUtils. initViewDisplay builds the fragment
 * and button lists in matching order, wires ViewPagerUtils, and starts a thread whose only job is
 * to send EVENT_INIT_VIEW_PAGE. mHandler then selects tab 0 and initializes the pager later on its
 * looper thread, rather than inside onActivityCreated. Each tab switch that has a previous tab
 * notifies the old fragment it lost visibility and the new one that it gained it, then refreshes
 * the current page.
 */
package cn.valririo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.valririo.common.LogUtil;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.toolkit.ViewPagerUtils;
import cn.valririo.widget.MyViewPager;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class MobileBIMToolFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.trace("移动bim");
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播
		if (myBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(
					myBroadcastReceiver);
		}
	}

	protected UnMixable initViewHolder() {
		return viewHolder;
	}

	private void initView() {
		unMixable = initViewHolder();
		ViewUtils.getInstance().viewInject(activity, unMixable);
		initViewDisplay();
		initListener();
	}

	protected void initViewDisplay() {

		tabsFragments = new ArrayList<BaseFragment>() {
			{
				add(new NetGetCustomerFragment());
				add(new MJ6LibraryManualFragment());
			}
		};
		// Listed in the same order as tabsFragments; onClick relies on this, selecting index 0 for
		// ideasBim and 1 for legacyBim.
		final List<View> buttons = new ArrayList<View>() {
			{
				add(viewHolder.ideasBim);
				add(viewHolder.legacyBim);
			}
		};
		for (View btn : buttons) {
			btn.setOnClickListener(this);
		}
		viewPagerUtils = new ViewPagerUtils(activity, viewHolder.viewpager,
				buttons, tabsFragments) {
			@Override
			public void selectTab(int oldIndex, int index) {
				super.selectTab(oldIndex, index);
				// A negative oldIndex means there was no previous tab, so no visibility callbacks
				// or refresh are sent.
				if (oldIndex >= 0) {
					// 通知原始页失去显示
					getFragment(oldIndex).onInvisibility();
					// 通知当前页面获取到显示
					getFragment(index).onVisibility();
					// 刷新视图
					getFragment(viewPagerUtils.getCurrentItem()).onRefreshView();
				}
			}
		};
		// 从子线程发送初始化消息
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(EVENT_INIT_VIEW_PAGE);
			}
		}).start();

		myBroadcastReceiver = new MyBroadcastReceiver();
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action_selected_house_data");
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				myBroadcastReceiver, myIntentFilter);
	}

	protected void initListener() {
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_mobile_bim_tool_fragment;
	}

	class ActivityViewHolder implements UnMixable {
		// 精装bim
		TextView ideasBim;
		// 户型
		TextView legacyBim;
		MyViewPager viewpager;
	}

	private ActivityViewHolder viewHolder = new ActivityViewHolder();
	protected UnMixable unMixable;
	private MyBroadcastReceiver myBroadcastReceiver;

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private final int EVENT_INIT_VIEW_PAGE = 1;
	private ViewPagerUtils viewPagerUtils;
	List<BaseFragment> tabsFragments;

	/**
	 * Valid for indexes 0 and 1 once initViewDisplay has created tabsFragments; before that the
	 * list is null.
	 */
	public BaseFragment getFragment(int index) {
		return tabsFragments.get(index);
	}

	public void toHomePage() {
		viewPagerUtils.onTabSelected(0);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EVENT_INIT_VIEW_PAGE:
				toHomePage();
				// Tab 0 is selected before the pager is initialized.
				viewPagerUtils.initViewPager();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ideasBim:// 精装
			toHomePage();
			break;
		case R.id.legacyBim:// 户型
			viewPagerUtils.onTabSelected(1);
			break;
		}
	}
}
