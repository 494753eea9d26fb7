/*
 * Shows the user's communities in a paged XRecyclerView, 20 per request from /village/list, and
 * falls back to an empty-state layout when there is no data or only a sample entry.
 * onActivityCreated restores the page number, registers a local broadcast receiver and calls
 * initView, which either renders a list passed to the constructor or requests a page.
 * Pull-to-refresh, load-more and update/delete broadcasts all go through initCommunityList, whose
 * success callback hands each page to updata. The shared page field drives every request and is
 * rolled back when a page comes back empty or fails.
 */
package cn.valririo.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.valririo.adapter.MyCommunityListAdapter;
import cn.valririo.bean.MyCommunityListBean;
import cn.valririo.common.LogUtil;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetMyCommunityListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseActivity;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalreza.homedraw.R;

import java.util.List;

/**
 * 我的小区管理列表
 */
@SuppressLint("ValidFragment")
public class MyCommunityListFragment extends MJListOnHomeFragment {


	/**
	 * Only the list is kept, not the activity argument, so initView can render it without making a
	 * first request.
	 */
	public MyCommunityListFragment(BaseActivity mActivity, List<MyCommunityListBean> communityList) {
		this.communityList = communityList;
	}

	public MyCommunityListFragment() {
	}

	MyCommunityListFragment m_ideafragment;


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the current page so that a recreated fragment resumes paging at the same page; it
		// is read back in onActivityCreated.
		savedInstanceState.putInt("mPage", page);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			page = savedInstanceState.getInt("mPage");
		}
		m_ideafragment = this;
		LogUtil.trace("小区爆破营销我的小区列表");
		activity.map.clear();
		// The receiver is registered here and unregistered in onDestroyView, so each view lifetime
		// holds exactly one registration.
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_update_my_community");
		intentFilter.addAction("action_delete_my_community");
		LocalBroadcastManager.getInstance(activity).registerReceiver(myBroadcastReceiver, intentFilter);
		initView();
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(myBroadcastReceiver);
		super.onDestroyView();
	}

	private void initView() {
		unMixable = initViewHolder();
		ViewUtils.getInstance().viewInject(activity, unMixable);
		initListener();
		if (communityList != null && communityList.size() > 0) {
			// A single item flagged isSample counts as no data, so the empty view is shown instead
			// of the list.
			if (communityList.size() == 1 && communityList.get(0).isSample) {
				showSimple();
			} else {
				updata(false);
			}
		} else {
			initCommunityList(false);
		}
	}


	protected void initListener() {
		viewHolder.recycler_view.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// Going back to page 1 makes updata replace the adapter data instead of appending
				// to it.
				page = 1;
				initCommunityList(false);
			}

			@Override
			public void onLoadMore() {
				// The page is advanced before the request; onNormal and onError step it back if
				// that page turns out empty or fails.
				page++;
				initCommunityList(false);
			}
		});
	}

	/**
	 * 小区列表
	 */
	private void initCommunityList(final boolean isDialog) {
		JiaGetMyCommunityListRequest request = new JiaGetMyCommunityListRequest();
		request.setCmd("get");
		// For page 3 the path is "/village/list?village=&page=3&limit=20".
		String path = String.format("/village/list?village=&page=%d&limit=%d", page, 20);
		request.setAction(path);
		// Captured because page can change through a refresh or broadcast before this response
		// arrives.
		final int requestPage = page;
		new JiaBaseAsyncHttpTask(activity, request) {
			@Override
			public void onStart() {
				// The base start behaviour runs only when isDialog is true; every call in this
				// class passes false.
				if (isDialog) {
					super.onStart();
				}
			}

			@Override
			public void onNormal(JiaBaseResponse response, String message, String data) {
				if (!TextUtils.isEmpty(data)) {
					List<MyCommunityListBean> list = JSONObject.parseArray(data, MyCommunityListBean.class);
					if (list.size() > 0) {
						communityList = list;
						if (communityList.size() == 1 && communityList.get(0).isSample) {
							showSimple();
						} else {
							updata(isDialog);
						}
					} else {
						// An empty page means the previous one was the last, so the next load-more
						// asks for the same number again; page 1 empty gives 0, which is clamped
						// back to 1.
						page--;
						if (page < 1) {
							page = 1;
						}
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (!isDialog) {
					// The requested page decides which XRecyclerView completion call ends the
					// loading indicator: refresh for page 1, load-more otherwise.
					if (requestPage == 1) {
						viewHolder.recycler_view.refreshComplete();
					} else {
						viewHolder.recycler_view.loadMoreComplete();
					}
				}
			}

			@Override
			public void onError(String code, String msg) {
				// Rolls back only if nothing moved page meanwhile: a failed load-more of page 4
				// sets it to 3, but a refresh that already reset it to 1 is left alone.
				if (requestPage > 1 && page == requestPage) {
					page--;
				}
				super.onError(code, msg);
			}
		};
	}

	private void showSimple() {
		viewHolder.recycler_view.setVisibility(View.GONE);
		viewHolder.list_null.setVisibility(View.VISIBLE);
	}

	/**
	 * communityList holds only the latest page; the first page, or the first adapter creation,
	 * replaces the adapter data with setData, and later pages are appended with addData.
	 */
	private void updata(boolean isDialog) {
		if (communityList != null && communityList.size() > 0) {
			viewHolder.recycler_view.setVisibility(View.VISIBLE);
			viewHolder.list_null.setVisibility(View.GONE);
		} else {
			viewHolder.recycler_view.setVisibility(View.GONE);
			viewHolder.list_null.setVisibility(View.VISIBLE);
		}
		if (communityList == null) {
			return;
		}
		if (page == 1 || adapter == null) {
			if (adapter == null) {
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
				mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				viewHolder.recycler_view.setLayoutManager(mLayoutManager);
				adapter = new MyCommunityListAdapter(activity);
				viewHolder.recycler_view.setAdapter(adapter);
			}
			viewHolder.recycler_view.setVisibility(View.VISIBLE);
			if (!isDialog) {
				viewHolder.recycler_view.refreshComplete();
			}
			adapter.setData(communityList);
		} else {
			viewHolder.recycler_view.loadMoreComplete();
			adapter.addData(communityList);
		}
	}

	/**
	 * 初始化viewHolder
	 */
	protected UnMixable initViewHolder() {
		// Returns the same holder that viewInject fills in initView, which must run before
		// recycler_view or list_null are used.
		return viewHolder;
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.my_community_list_fragment;
	}

	@Override
	public void onHomeItemClick(View mView, View child) {

	}

	class ActivityViewHolder implements UnMixable {
		XRecyclerView recycler_view;
		RelativeLayout list_null;
	}

	MyBroadcastReceiver myBroadcastReceiver;

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action resets paging and reloads from page 1, so edits and deletions show up
			// in a fresh list.
			if (TextUtils.equals(intent.getAction(), "action_update_my_community") || TextUtils.equals(intent.getAction(), "action_delete_my_community")) {
				page = 1;
				initCommunityList(false);
			}
		}
	}

	protected UnMixable unMixable;
	private MyCommunityListAdapter adapter;
	private ActivityViewHolder viewHolder = new ActivityViewHolder();
	/**
	 * Page numbers start at 1; this value is shared by refresh, load-more, broadcasts and the
	 * rollbacks in onNormal and onError.
	 */
	private int page = 1;

	/**
	 * Holds the most recently loaded page, not the accumulated list; the adapter keeps everything
	 * that has been shown.
	 */
	private List<MyCommunityListBean> communityList;
}
