/*
 * Shows a two-tab screen for community marketing. The first tab holds a two-dimension-code
 * fragment and the second a community list, and both are built from one list fetched from the
 * server. The tabs, pager and indicator listeners are created only after that fetch returns
 * non-empty data, so they stay null until then. A title-bar button opens a dialog for adding a
 * community; the province and city come back through onActivityResult, and a confirmed name is
 * sent to the server. Both add requests end by broadcasting an update action rather than editing
 * the list here, and a one-time guide layer is dismissed and remembered in shared preferences.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import cn.valririo.bean.JiaCityBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.bean.MyCommunityListBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.SPUtil;
import cn.valririo.dialog.JiaAddCommunityDialog;
import cn.valririo.fragment.BaseFragment;
import cn.valririo.fragment.MyCommunityListFragment;
import cn.valririo.fragment.TwoDimensionCodeFragment;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaAddMarkHouseTypeRequest;
import cn.valririo.request.JiaAddMyCommunityRequest;
import cn.valririo.request.JiaGetMyCommunityListRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.ViewPagerUtils;
import cn.valririo.widget.MyViewPager;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CommunityExplodeMarketingActivity extends BaseTitleActivity implements View.OnClickListener {

    private MJHouseBean houseBean;
    TwoDimensionCodeFragment myTowCode;
    MyCommunityListFragment communityFragment;
    private ActivityViewHolder viewHolder;
    private ViewPagerUtils viewPagerUtils;
    List<BaseFragment> tabsFragments;
    /**
     * Passed to both tab fragments when they are built, and replaced only when the fetch returns
     * non-empty data.
     */
    public List<MyCommunityListBean> communityList;
    private JiaAddCommunityDialog newCommunityDialog;
    private String mCommunity;
    /**
     * Set from a selection result and required by addCommunity; both stay null until a result with
     * both extras arrives.
     */
    public JiaCityBean serverProvince;
    public JiaCityBean serverCity;
    @Override
    protected TitleViewHolder initViewHolder() {
        viewHolder = new ActivityViewHolder();
        return viewHolder;
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        houseBean = (MJHouseBean)getIntent().getSerializableExtra("bean_extra");
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_nav_right4.setVisibility(View.VISIBLE);
        String titleName = getIntent().getStringExtra("titleName");
        // A missing or empty title extra falls back to the default title.
        if (titleName == null || titleName.isEmpty()) {
            titleName = "小区爆破营销";
        }
        viewHolder.mjsdk_head_title.setText(titleName);
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.GONE);
        // The guide shows unless the preference holds exactly "true", which only the guide button
        // writes; an absent or different value shows it again.
        String guidState = SPUtil.getInstance(activity).getSP("explodeMarkingGuid");
        if(guidState != null && guidState.equals("true")) {
            viewHolder.guid_layer.setVisibility(View.GONE);
        }else{
            viewHolder.guid_layer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        setSwipeBackEnable(false);//禁止右滑
        // Fetches the list without a progress display; the tabs are built in the success callback,
        // not here.
        initCommunityList(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // myTowCode is null until the fetch has built the tabs, so a resume before then skips the
        // refresh.
        if(myTowCode != null)
            myTowCode.onRefreshView();
    }
    private void initViews() {
        // Runs only from the fetch callback, after communityList has been parsed, and both
        // fragments receive that list.
        myTowCode = new TwoDimensionCodeFragment(this,communityList);
        communityFragment = new MyCommunityListFragment(this,communityList);
        tabsFragments = new ArrayList<BaseFragment>() {{
            add(myTowCode);
            add(communityFragment);
        }};
        List<View> indicators = new ArrayList<View>() {{
            add(viewHolder.indicator_one);
            add(viewHolder.indicator_two);
        }};
        for(View view:indicators){
            // Indicator clicks reach onClick, which maps the first to tab 0 and the second to tab
            // 1.
            view.setOnClickListener(this);
        }
        viewPagerUtils = new ViewPagerUtils(activity, viewHolder.viewpager, indicators, tabsFragments) {
            @Override
            public void selectTab(int last, int position) {
                super.selectTab(last, position);
                // A negative last index marks the first selection, so nothing is hidden or
                // refreshed; on later switches the old tab is told it is hidden, the new one that
                // it is shown, and the current item is refreshed.
                if (last >= 0) {
                    getFragment(last).onInvisibility();
                    getFragment(position).onVisibility();
                    getFragment(viewPagerUtils.getCurrentItem()).onRefreshView();
                }
            }
        };
        toHomePage();
        viewPagerUtils.initViewPager();
    }
    private void initCommunityList(boolean showProgress) {
        JiaGetMyCommunityListRequest request = new JiaGetMyCommunityListRequest();
        request.setCmd("get");
        // Asks for the first page of up to 20 communities with an empty name filter; no later page
        // is requested here.
        request.setAction("/village/list?village=&page=1&limit=20");
        new JiaBaseAsyncHttpTask(activity,request){
            @Override
            public void onStart() {
                // Calling super only when showProgress is true lets the caller suppress the base
                // task's start behaviour.
                if(showProgress)
                    super.onStart();
            }
            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                // Empty data leaves communityList as it was and the tabs are not built.
                if(!TextUtils.isEmpty(data)){
                    communityList = JSONObject.parseArray(data, MyCommunityListBean.class);
                    initViews();
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
            }
        };
    }
    /**
     * Valid only after initViews has filled tabsFragments, for index 0 or 1.
     */
    public BaseFragment getFragment(int current){
        return tabsFragments.get(current);
    }
    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right4.setOnClickListener(this);
        viewHolder.guid_button.setOnClickListener(this);
        // The dialog hands back the community name it collected; addCommunity then checks it
        // together with the province and city chosen earlier.
        newCommunityDialog = new JiaAddCommunityDialog(new CallBack<String>(){
            @Override
            public void execute(String data) {
                super.execute();
                mCommunity = data;
                addCommunity(false);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guid_button:
                viewHolder.guid_layer.setVisibility(View.GONE);
                // Stores "true" so initViewDisplayHead keeps the guide hidden on later launches.
                SPUtil.getInstance(activity).setSP("explodeMarkingGuid","true");
                break;
            case R.id.mjsdk_nav_right4:
                newCommunityDialog.createAndShowDialog(activity);
                break;
            case R.id.indicator_one:
                toHomePage();
                break;
            case R.id.indicator_two:
                viewPagerUtils.onTabSelected(1);
                break;
            default:
                break;
        }
    }
    public void toHomePage() {
        viewPagerUtils.onTabSelected(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 22 returns a province and a city; they reach the dialog only when both are
        // present, although a result carrying only one still overwrites both fields.
        if(requestCode == 22) {
            if(data == null)return;
            serverProvince = (JiaCityBean)data.getSerializableExtra("bean_extra");
            serverCity = (JiaCityBean)data.getSerializableExtra("bean_extra2");
            if(serverProvince != null && serverCity != null && newCommunityDialog != null){
                newCommunityDialog.setProinceCity(serverProvince,serverCity);
            }
        }else if(requestCode == 25) {
            if(data != null) {
                MyCommunityListBean bean = (MyCommunityListBean) data.getSerializableExtra("bean_extra");
                // Request 25 passes the returned community to the code fragment.
                myTowCode.updata(bean);
            }
        }else if(requestCode == 26){
            if(data == null)return;
            // Request 26 returns a list of house ids, which Gson turns into a JSON array before
            // sending; the local flag defaults to true when the extra is absent.
            List list = (List) data.getSerializableExtra("bean_extra");
            Gson gsonObj = new Gson();
            String houseIdsJson = gsonObj.toJson(list);
            String village_id = data.getStringExtra("string_extra");
            boolean isLocal = data.getBooleanExtra("boolean_extra",true);
            addHouseType(village_id,houseIdsJson,isLocal);
        }
    }

    /**
     * Sends the marked house types for one community; success only broadcasts the update action,
     * so listening screens reload instead of this activity editing its list.
     */
    private void addHouseType(String village_id,String ids,boolean isLocal) {
        JiaAddMarkHouseTypeRequest request = new JiaAddMarkHouseTypeRequest();
        request.setVillageId(village_id);
        request.setHouseIds(ids);
        request.setIsLocalHouse(isLocal);
        new JiaBaseAsyncHttpTask(activity,request){
            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_my_community"));
            }
            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
            }
        };
    }

    private void addCommunity(boolean showProgress) {
        // The checks run in order province, city, name; the first missing value shows its own
        // toast and stops the request.
        if(serverProvince == null){
            ToastUtil.showMessage("还没选择省份");
            return;
        }
        if(serverCity == null){
            ToastUtil.showMessage("还没选择城市");
            return;
        }
        if(mCommunity == null || mCommunity.isEmpty()){
            ToastUtil.showMessage("还没选择本地小区");
            return;
        }

        JiaAddMyCommunityRequest request = new JiaAddMyCommunityRequest();
        request.setProvince(serverProvince.name);
        request.setCity(serverCity.name);
        request.setCommunity(mCommunity);
        new JiaBaseAsyncHttpTask(activity,request){
            @Override
            public void onStart() {
                if(showProgress)super.onStart();
            }
            @Override
            public void onNormal(JiaBaseResponse response, String msg, String data) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_update_my_community"));
            }
            @Override
            public void onError(String code, String msg) {
                super.onError(code, msg);
            }
        };
    }
    private String readFromAssets(String jsonFileUrl) {
        try {
            InputStream is = getAssets().open(jsonFileUrl);
            String content = readStream(is);
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    private String readStream(InputStream is) throws Exception {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
        }
        reader.close();
        return buffer.toString();
    }
    private void setTestData(){
        String objectStr = readFromAssets("mjlf/config/vr_test.json");
        communityList = JSONObject.parseArray(objectStr, MyCommunityListBean.class);
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.jia_community_exploder_marketing_fragment;
    }

    public class ActivityViewHolder extends TitleViewHolder {
        TextView indicator_one;
        TextView indicator_two;
        MyViewPager viewpager;
        RelativeLayout guid_layer;
        ImageView guid_button;
    }
}
