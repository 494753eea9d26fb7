/*
 * Shows a paged list of community entries two per row and hands the one the user taps back to the
 * caller. getData builds a GET request from the search text in village and the page counter. Its
 * callbacks pass the parsed list to updata, which pairs the items into rows in allCommunityList
 * and pushes them to the adapter. Pull-to-refresh, the search icon, the search button and the
 * keyboard search action reset page to 1, while load-more increments it, so page must be set
 * before each getData call. When a request fails, the list parsed from a bundled asset file is
 * shown instead.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.adapter.MarkingTwoCodeListAdapter;
import cn.valririo.bean.MyCommunityListBean;
import cn.valririo.bean.MyCommunityTwoCodeListBean;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaGetMyCommunityListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalreza.homedraw.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MarkingTwoCodeListActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * 1-based page number sent with each request; reset to 1 for refresh and search, incremented
     * for load-more, and stepped back after a failed later page.
     */
    private int page;
    /**
     * Search text sent as the village parameter; kept in step with the edit box by its text
     * watcher and empty on the first load.
     */
    private String village;

    MarkingTwoCodeListAdapter adapter;
    /**
     * Adapter rows, each holding up to two entries; cleared on a page-1 result and appended to for
     * later pages.
     */
    private List<MyCommunityTwoCodeListBean> allCommunityList = new ArrayList<>();
    /**
     * Read from the incoming bean_extra on start, which gives null when the caller sent none, and
     * overwritten by the tapped entry before it is returned.
     */
    public MyCommunityListBean selectedJiaCommunityBean;

    ActivityViewHolder viewHolder = new ActivityViewHolder();

    class MyHandler extends Handler {

        @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;

		}
	}

	MyHandler mHandler = new MyHandler();
	
	class ActivityViewHolder extends TitleViewHolder {
		XRecyclerView recycler_view;
		  EditText edit_content;
	      ImageView search_icon;
	      LinearLayout search_button;

	}
	
	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder; 
	}


	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
        selectedJiaCommunityBean = (MyCommunityListBean) getIntent().getSerializableExtra("bean_extra");
        viewHolder.mjsdk_head_title.setText("我的营销码");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewHolder.recycler_view.setLayoutManager(mLayoutManager);

        village = "";
        page = 1;
        // The first load shows the base task's dialog (isDialog true), unlike refresh, load-more
        // and search.
        getData(true);
	}

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.search_icon:
            case R.id.search_button:
                searchData();
                break;

            default:
                break;
        }
    }

	/**
	 * isDialog chooses between the blocking dialog of the first load and the list's own refresh or
	 * load-more indicator for later loads.
	 */
	private void getData(final boolean isDialog) {
		JiaGetMyCommunityListRequest request = new JiaGetMyCommunityListRequest();
		request.setCmd("get");
		// With empty search text on the first page this yields
		// /village/list?village=&page=1&limit=20; the text is inserted as typed.
		request.setAction(String.format("/village/list?village=%s&page=%d&limit=%d", village, page, 20));
		// Captured because page can change before the callbacks run, for example when load-more
		// fires again.
		final int requestPage = page;
		new JiaBaseAsyncHttpTask(activity, request) {

			@Override
			public void onStart() {
				if(isDialog)
					super.onStart();
			}

			public void onNormal(JiaBaseResponse baseResponse, String errorMsg, String body) {
				super.onNormal(baseResponse, errorMsg, body);
                // An empty body skips updata, so the rows stay as they were and only onFinish
                // stops the indicator.
                if (!TextUtils.isEmpty(body)) {
                    List<MyCommunityListBean> jiaCommunityList = JSONObject.parseArray(body, MyCommunityListBean.class);
                    updata(isDialog, jiaCommunityList);
                }
			}

            @Override
            public void onFinish() {
                super.onFinish();

                // Only the non-dialog loads started a pull indicator, so only they need it
                // stopped; page 1 ends a refresh, any other page ends a load-more.
                if(!isDialog) {
                    if (requestPage == 1) {
                        viewHolder.recycler_view.refreshComplete();
                    } else {
                        viewHolder.recycler_view.loadMoreComplete();
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);

                // On failure the rows come from the asset file and are merged by updata according
                // to the current page.
                List<MyCommunityListBean> jiaCommunityList = loadTestData();
                updata(isDialog, jiaCommunityList);
                // Moves page back so the next load-more asks for the failed page again; skipped if
                // page has already moved on. Example: load-more to page 3 fails while page is
                // still 3, so page becomes 2.
                if (requestPage > 1 && page == requestPage) {
                    page = requestPage - 1;
                }
            }

		};

	}

    /**
     * A page-1 result replaces all current rows; later pages are appended. A null list (a failed
     * request) or an empty later page leaves the rows as they were.
     */
    private void updata(boolean isDialog, List<MyCommunityListBean> jiaCommunityList) {
        if(page == 1 && jiaCommunityList != null) {
            allCommunityList.clear();
        }
        if (jiaCommunityList != null && jiaCommunityList.size() > 0) {
            // group the items in pairs, one row per two codes
            for (int i = 0; i < jiaCommunityList.size(); i ++) {
                // Only even indices start a row. With 5 items the rows are (0,1), (2,3) and (4,
                // none), and the last row's twoCodeBean1 stays null.
                if (i % 2 == 0) {
                    MyCommunityTwoCodeListBean bean = new MyCommunityTwoCodeListBean();
                    bean.twoCodeBean0 = jiaCommunityList.get(i);
                    if (i + 1 < jiaCommunityList.size()) {
                        bean.twoCodeBean1 = jiaCommunityList.get(i + 1);
                    }
                    allCommunityList.add(bean);
                }
            }
        }

        // The adapter and its click handler are made once, on the first page-1 update; later
        // page-1 updates only reach setData below.
        if(page == 1){
            if(adapter == null){
                adapter = new MarkingTwoCodeListAdapter(this);
                adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<MyCommunityListBean>() {
                    @Override
                    public void onItemClick(View view, MyCommunityListBean model) {
                        // The tapped entry goes back to the caller under bean_extra with
                        // RESULT_OK, and the screen closes.
                        selectedJiaCommunityBean = model;
                        Intent intent = new Intent();
                        intent.putExtra("bean_extra", selectedJiaCommunityBean);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

                if(!isDialog) {
                    viewHolder.recycler_view.refreshComplete();
                }
                viewHolder.recycler_view.setAdapter(adapter);
            }
        } else {
            // Any later page ends the load-more indicator here as well as in onFinish.
            viewHolder.recycler_view.loadMoreComplete();
        }
        // Data is always set once the adapter exists, so an empty page-1 response clears the rows.
        if(adapter != null){
            adapter.setData(allCommunityList);
        }
    }

	@Override
	protected void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
        viewHolder.search_button.setOnClickListener(this);
        viewHolder.search_icon.setOnClickListener(this);
        // The keyboard's search action runs the same search as the icon and the button.
        viewHolder.edit_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchData();
                }
                // Returning false leaves the editor action to default handling as well.
                return false;
            }
        });
        viewHolder.edit_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only stores the text; nothing is fetched until a search, refresh or load-more.
                village = s.toString();
            }
        });
		viewHolder.recycler_view.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				page = 1;
                getData(false);
			}

			@Override
			public void onLoadMore() {
				page++;
                getData(false);
			}
		});
	}

    private void searchData() {
        page = 1;
        getData(false);
    }

    @Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.jia_my_twocode_list_activity;
	}

    /**
     * Returns an empty string after printing the stack trace when the asset cannot be opened or
     * read.
     */
    private String readFromAssets(String assetPath)
    {
        try
        {
            String text = readStream(getAssets().open(assetPath));
            return text;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    private String readStream(InputStream in)
            throws Exception
    {
        InputStreamReader reader = new InputStreamReader(in);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer sb = new StringBuffer("");
        // The loop starts with an empty line, then appends each line read until readLine returns
        // null. Line breaks are dropped, so the JSON arrives as one joined string.
        for (String strLine = ""; ; strLine = bufferedReader.readLine())
        {
            if (strLine == null) {
                break;
            }
            sb.append(strLine);
        }
        // Closing the reader also closes the asset stream underneath it.
        reader.close();
        return sb.toString();
    }

    /**
     * Parses the array in the asset mjlf/config/vr_test.json into entries; onError is its only
     * caller.
     */
    private List<MyCommunityListBean> loadTestData(){
        String assetPath = "mjlf/config/vr_test.json";
        return JSONObject.parseArray(readFromAssets(assetPath), MyCommunityListBean.class);

    }
}
