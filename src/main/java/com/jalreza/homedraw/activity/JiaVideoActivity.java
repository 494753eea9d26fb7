/*
 * Tutorial screen that fetches the video list from the server and shows one of two views. If the
 * response carries a URL, the web view loads it and the list is hidden. Otherwise the web view is
 * hidden and the list is filled with the returned entries.
 */
package com.jalreza.homedraw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.valririo.adapter.VideoListAdapter;
import cn.valririo.bean.VedioBean;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetVideoListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.response.JiaVideoListResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.JiaWebViewClient;
import cn.valririo.widget.X5WebView;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class JiaVideoActivity extends BaseTitleActivity implements View.OnClickListener {
	class ActivityViewHolder extends TitleViewHolder {
		ListView listview;
		X5WebView tutorial;
	}

	private ActivityViewHolder viewHolder = new ActivityViewHolder();
	/**
	 * Shared with the adapter and refilled in place, so the adapter keeps seeing the same list
	 * object.
	 */
	private List<VedioBean> list = new ArrayList<>();
	private VideoListAdapter adapter;

	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {

		viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
		viewHolder.mjsdk_head_title.setText("量房教程");
		viewHolder.mjsdk_nav_right_txt.setVisibility(View.INVISIBLE);
		viewHolder.tutorial.setWebViewClient(new JiaWebViewClient(activity));

	}


	@Override
	protected void initViewDisplayBody(Bundle savedInstanceState) {
		super.initViewDisplayBody(savedInstanceState);
		// onNormal relies on this adapter existing when it calls notifyDataSetChanged.
		adapter = new VideoListAdapter(this, list);
		viewHolder.listview.setAdapter(adapter);
	}

	@Override
	protected void initDataAfterView(Bundle savedInstanceState) {
		super.initDataAfterView(savedInstanceState);
		initdata();
	}

	private void initdata() {
		new JiaBaseAsyncHttpTask(activity, new JiaGetVideoListRequest()) {
			@Override
			public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
				super.onNormal(response, errorMsg, body);
				JiaVideoListResponse res = (JiaVideoListResponse) response;
				// A non-empty URL takes priority over the list; the list then stays empty and
				// hidden.
				if (!res.getUrl().isEmpty()) {
					viewHolder.listview.setVisibility(View.GONE);
					viewHolder.tutorial.loadUrl(res.getUrl());
				} else {
					viewHolder.tutorial.setVisibility(View.GONE);
					// Clearing before adding makes a repeated response replace the entries instead
					// of appending duplicates.
					list.clear();
					list.addAll(res.getList());
					adapter.notifyDataSetChanged();
				}


			}
		};

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_video_activity;
	}


	@Override
	public void onClick(View arg0) {

	}
}
