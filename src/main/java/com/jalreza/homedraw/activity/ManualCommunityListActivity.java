/*
 * Lists residential communities in the user's service city, with search, pull-to-refresh, paging
 * and city switching, and returns a selection to its caller. getData is the single loader: it
 * sends province, city, village filter and page, then rebuilds or extends allCommunityList and
 * pushes it into an adapter created on first use. Search text, refresh and a city returned under
 * request code 22 reset page to 1; load-more increments it, and onError steps it back. What a
 * tapped row does depends on fromType from "int_extra". Mode 2 returns the village and city ids at
 * once, while modes 1, 3 and 4 open the house-type list, whose result is passed back up before
 * this screen finishes.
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
import android.widget.TextView;

import cn.valririo.adapter.CommunityListAdapter;
import cn.valririo.bean.JiaCommunityBean;
import cn.valririo.bean.JiaEffectCityBean;
import cn.valririo.bean.JiaHouseTypeBean;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.listener.OnRecyclerViewItemClickListener;
import cn.valririo.request.JiaGetCommunityRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class ManualCommunityListActivity extends BaseTitleActivity {

    /**
     * Results for GET_HOUSE_TYPE_REQUEST_CODE are wrapped with the selected village before
     * returning, and results for GET_HOUSE_TYPE_REQUEST_MORE are forwarded unchanged.
     */
    private final int GET_HOUSE_TYPE_REQUEST_CODE = 1;
    private final int GET_HOUSE_TYPE_REQUEST_MORE = 2;
    private final int ADD_HOUSE_REQUEST_CODE = 11;
    private final int EVENT_Get_village_LIST = 99;
    ActivityViewHolder viewHolder = new ActivityViewHolder();
    ManualCommunityListActivity.MyHandler mHandler = new ManualCommunityListActivity.MyHandler();

    /**
     * Set when a row is tapped and read again in onActivityResult to put the village name into the
     * returned intent.
     */
    private JiaCommunityBean selectedJiaCommunityBean;
    private List<JiaCommunityBean> allCommunityList;
    CommunityListAdapter adapter;
    /**
     * 1-based; each getData call captures it as requestPage.
     */
    private int page;
    private String village;
    private int fromType;
    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        // fromType defaults to 1 when the extra is absent.
        fromType = getIntent().getIntExtra("int_extra",1);
        String title = getIntent().getStringExtra("string_extra");
        title = (title == null || title.isEmpty()) ? "选择小区" : title;
        viewHolder.mjsdk_head_title.setText(title);


        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewHolder.recycler_view.setLayoutManager(layoutManager);

        viewHolder.txt_city.setText(AccountManager.getInstance().getUser().getServer_cityName());
        // The region starts from the user's server province and city and is replaced when a city
        // is picked.
        province = AccountManager.getInstance().getUser().getServer_province();
        city = AccountManager.getInstance().getUser().getServer_city();
        village="";
        page=1;
        // isDialog true lets the base onStart and onFinish run without touching the list. The
        // false path, used by search, refresh and load-more, skips the base onStart and ends the
        // list's refresh or load-more state instead.
        getData(true);
    }

    private void getData(final boolean  isDialog) {
        JiaGetCommunityRequest request = new JiaGetCommunityRequest();
        request.setProvinceCode(province);
        request.setCityCode(city);
        request.setVillage(village);
        request.setPage(page);
        // Keeps the page this request was sent for, because page can change before the response
        // arrives, as when another load-more or a refresh fires. onError and onFinish must act on
        // this request's page.
        final int requestPage = page;

        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onStart() {
                if(isDialog)
                    super.onStart();
            }

            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                super.onNormal(response, msg, data);
                // Page 1 starts a new allCommunityList and later pages append their rows. On page 1
                // an empty response clears the adapter below, otherwise the list keeps its rows.
                if (page == 1 || allCommunityList == null) {
                    allCommunityList = new ArrayList<JiaCommunityBean>();
                }
                if (!TextUtils.isEmpty(data)) {
                    List<JiaCommunityBean> rows = JSONObject.parseArray(data,
                            JiaCommunityBean.class);
                    if (rows != null) {
                        allCommunityList.addAll(rows);
                    }
                }

                // The adapter and its click listener are created once, on the first page-1
                // response, and later page-1 responses reuse them.
                if (page == 1) {
                    if (adapter == null) {
                        adapter = new CommunityListAdapter(activity);
                        adapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener<JiaCommunityBean>() {
                            @Override
                            public void onItemClick(View view, JiaCommunityBean bean) {
                                // Tapping the no-data row returns RESULT_OK with no data only in
                                // mode 1; the other modes ignore that row.
                                if(view.getId()!=R.id.txt_no_data){
                                    selectedJiaCommunityBean = bean;
                                    if(fromType==1) {
                                        Intent next = new Intent(activity, HouseTypeListActivity.class);
                                        next.putExtra("string_extra", selectedJiaCommunityBean.village);
                                        startActivityForResult(next, GET_HOUSE_TYPE_REQUEST_CODE);
                                    }else if(fromType==2){
                                        // Mode 2 returns at once with the village name plus the
                                        // province and city ids of serverCity.
                                        Intent data = new Intent();
                                        data.putExtra("string_extra", bean.village);
                                        data.putExtra("string_extra2", serverCity.provincesId);
                                        data.putExtra("string_extra3", serverCity.id);
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }else if(fromType==3){
                                        Intent next = new Intent(activity, HouseTypeListActivity.class);
                                        next.putExtra("int_extra", fromType);
                                        next.putExtra("string_extra", selectedJiaCommunityBean.village);
                                        startActivityForResult(next, GET_HOUSE_TYPE_REQUEST_CODE);
                                    }else if(fromType==4){
                                        Intent next = new Intent(activity, HouseTypeListActivity.class);
                                        next.putExtra("int_extra", fromType);
                                        next.putExtra("string_extra", selectedJiaCommunityBean.village);
                                        // Mode 4 uses the MORE code, so the house-type result is
                                        // forwarded unchanged instead of being rebuilt.
                                        startActivityForResult(next, GET_HOUSE_TYPE_REQUEST_MORE);
                                    }
                                }else if(fromType==1){
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                        // Only a non-dialog first load reaches this, and onFinish ends the refresh
                        // again for page 1.
                        if(!isDialog)
                            viewHolder.recycler_view.refreshComplete();
                        viewHolder.recycler_view.setAdapter(adapter);
                    }
                } else {
                    viewHolder.recycler_view.loadMoreComplete();
                }
                // Example: page 1 brings 10 rows and page 2 brings 5, so the adapter receives all
                // 15. If page 2 then returns empty data, nothing is set and the adapter keeps its
                // rows, while an empty page 1 clears the list.
                if(!TextUtils.isEmpty(data) && allCommunityList.size() > 0){
                    // Hands the adapter every row loaded so far.
                    adapter.setData(allCommunityList);
                } else if (page == 1) {
                    adapter.setData(new ArrayList<JiaCommunityBean>());
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // Rolls back a failed load-more. For example, page 2 becomes 3 and the request
                // fails, so page returns to 2 and the next load-more asks for 3 again. The
                // rollback happens only while page still equals requestPage, so a refresh that
                // reset page to 1 in the meantime is kept.
                if (requestPage > 1 && page == requestPage) {
                    page = requestPage - 1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dialog loads leave the list header and footer alone. Other loads end the refresh
                // for page 1 and the load-more for later pages.
                if(!isDialog) {
                    if (requestPage == 1) {
                        viewHolder.recycler_view.refreshComplete();
                    } else {
                        viewHolder.recycler_view.loadMoreComplete();
                    }
                }
            }
        };
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        viewHolder.edit_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The search key reloads page 1 with the current village text. Returning false
                // lets the default editor action still run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchData();
                }
                return false;
            }
        });
        viewHolder.edit_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Every text change reloads page 1, so typing sends one request per edit, and the
                // search key sends another with the same text.
                village = text.toString();
                searchData();
            }
        });

        viewHolder.txt_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.getInstance().toJiaSelectEffectCityActivity(activity);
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
                // Advanced before the request; onError undoes this if the request fails.
                page++;
                getData(false);
            }
        });
    }

    private void searchData() {
        page = 1;
        getData(false);
    }

    class ActivityViewHolder extends TitleViewHolder {
        EditText edit_content;
        TextView txt_city;
        XRecyclerView recycler_view;
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored, so cancelling a child screen leaves this list
        // open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GET_HOUSE_TYPE_REQUEST_CODE:{
                    // The house type is optional in the returned intent, but the village name is
                    // always included.
                    JiaHouseTypeBean houseTypeBean = null;
                    if (intent != null) {
                        houseTypeBean = (JiaHouseTypeBean) intent.getSerializableExtra("bean_extra");
                    }
                    Intent data = new Intent();
                    data.putExtra("string_extra", selectedJiaCommunityBean.village);
                    if (houseTypeBean != null) {
                        data.putExtra("bean_extra", houseTypeBean);
                    }
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
                // Picking a city replaces province and city, clears the village filter and reloads
                // page 1 with isDialog true.
                case 22:{//选择城市
                    serverCity = (JiaEffectCityBean) intent.getSerializableExtra(
                            "bean_extra");
                    if(serverCity!=null){
                        viewHolder.txt_city.setText(serverCity.name);
                        province = serverCity.provincesId;
                        city = serverCity.id;
                        village="";
                        page=1;
                        getData(true);
                    }
                }
                break;
                case GET_HOUSE_TYPE_REQUEST_MORE:{
                    // The child's intent is passed up as-is.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * Region codes sent by getData. They are filled in initViewDisplayHead and replaced when a
     * city is picked.
     */
    private String province, city;
    private JiaEffectCityBean serverCity;
    @Override
    protected int getLayoutResId() {
        return R.layout.jia_community_xlist_activity;
    }
}
