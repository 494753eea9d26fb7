/*
 * Shows two tabs of house measurements, the user's own and the shared ones, each an
 * MJ6HouseListFragment, and acts on the choice according to the "optionType" extra. In
 * multi-select mode (SELECTED_MORE_HOUSE) a bottom button merges the selected ids from both tabs
 * and returns them as the result. A house-type library pick (request code 24) sends a create
 * request, queries the resulting house files through MJSdk, parses them into an MJHouseBean and
 * broadcasts it locally before closing. The fragments are built in initViews, so onClick and
 * onActivityResult need initViewDisplayBody to have run.
 */
package com.jalreza.homedraw.activity.intelligent_measure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalreza.lib.MJSdk;
import cn.valririo.bean.JiaHouseTypeBean;
import cn.valririo.bean.MJHouseBean;
import cn.valririo.fragment.MJ6HouseListFragment;
import cn.valririo.fragment.MJListOnHomeFragment;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetCreateFromHouseTypeRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.ViewPagerUtils;
import cn.valririo.widget.MyViewPager;

import com.jalreza.bluetooth.ACSUtilityService;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MJ6HouseListActivity extends BaseTitleActivity implements View.OnClickListener {

    private ActivityViewHolder viewHolder;
    private ViewPagerUtils viewPagerUtils;
    MJ6HouseListFragment myHouseFragment;
    MJ6HouseListFragment sharedHouseFragment;
    List<MJListOnHomeFragment> tabsFragments;
    private ACSUtilityService.LogCat mDebugLog = new ACSUtilityService.LogCat();
    private String optionType;
    /**
     * These are values for the "optionType" extra. This class checks only SELECTED_MORE_HOUSE and
     * SELECTED_TO_EVENT_RESULT, but it hands optionType to both fragments and exposes it through
     * getOptionType.
     */
    public static final String SELECTED_TO_ACTIVITY_RESULT = "selectedToActivityResult";
    public static final String SELECTED_TO_MEASURE = "selectedToMeasure";
    public static final String SELECTED_TO_EVENT_RESULT = "selectedToEventResult";
    public static final String SELECTED_TO_SYNERGY = "selectedToSynergy";
    public static final String SELECTED_MORE_HOUSE = "selectedMoreHouse";
    private MJHouseBean houseBean;


    @Override
    protected int getLayoutResId() {
        return R.layout.mj6_houselist_activity;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        viewHolder = new ActivityViewHolder();
        return viewHolder;
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
        // This is the house passed by the caller and may be null. Both fragments receive it
        // through setCurrentHouse, and a house-library pick overwrites it before it is broadcast.
        houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        optionType = getIntent().getStringExtra("optionType");
        String titleName = getIntent().getStringExtra("titleName");
        // A missing or empty title falls back to "我的量房".
        if (titleName == null || titleName.isEmpty()) {
            titleName = "我的量房";
        }
        viewHolder.mjsdk_head_title.setText(titleName);
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.GONE);

        // Calling equals on the constant means a missing (null) optionType just hides the
        // multi-select panel.
        if (SELECTED_MORE_HOUSE.equals(optionType)) {
            viewHolder.more_selected_panel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.more_selected_panel.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        setSwipeBackEnable(false);
        initViews();
    }


    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        viewHolder.mjsdk_nav_right.setOnClickListener(this);
        viewHolder.img_house_list_del_hint.setOnClickListener(this);

        viewHolder.more_selected_btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers an onResume before initViews has built the tabs. Only the
        // own-house tab is refreshed here.
        if (myHouseFragment != null) {
            myHouseFragment.onRefreshView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_house_list_del_hint:
                viewHolder.img_house_list_del_hint.setVisibility(View.GONE);
                break;
            case R.id.indicator_one:
                toHomePage();
                break;
            case R.id.indicator_two:
                viewPagerUtils.onTabSelected(1);
                break;
            case R.id.more_selected_btn: {


                // Both fragments must exist here. Shared ids are appended after the user's own
                // ids, so two own ids and one shared id give three ids in that order; duplicates
                // are kept.
                List<String> selectedList = myHouseFragment.getSelectedList();     //自己量的获取id集合
                List<String> selectedList2 = sharedHouseFragment.getSelectedList();//共享量房
                if (selectedList.size() == 0 && selectedList2.size() == 0) {
                    ToastUtil.showMessage("请选择户型图");
                    return;
                }

                for (String s : selectedList2) {
                    selectedList.add(s);
                }
                Intent intent = new Intent();
                // The ids are copied into an ArrayList because putStringArrayListExtra accepts
                // only that type.
                intent.putStringArrayListExtra("bean_extra",new ArrayList<String>(selectedList));
                setResult(RESULT_OK,intent);
                finish();
            }
            break;
            default:
                break;
        }
    }

    //切换到第一个标签页
    public void toHomePage() {
        viewPagerUtils.onTabSelected(0);
    }

    private void initViews() {
        // The second argument marks the list as own (false) or shared (true); onActivityResult
        // passes the same flag values to initHouseList.
        myHouseFragment = new MJ6HouseListFragment(this, false, optionType);
        myHouseFragment.setCurrentHouse(houseBean);

        // The house-library icon appears only on the own tab, and only in SELECTED_TO_EVENT_RESULT
        // mode. The null check comes before equals.
        if (optionType != null && optionType.equals(SELECTED_TO_EVENT_RESULT)) {
            myHouseFragment.setHuxingkuVisible(true);
        } else {
            myHouseFragment.setHuxingkuVisible(false);//是否显示户型库图标
        }

        sharedHouseFragment = new MJ6HouseListFragment(this, true, optionType);
        sharedHouseFragment.setCurrentHouse(houseBean);
        sharedHouseFragment.setHuxingkuVisible(false);

        // The list order fixes the tab positions: 0 is own and 1 is shared. The indicators follow
        // the same order, and getFragment indexes this list.
        tabsFragments = new ArrayList<MJListOnHomeFragment>() {
            {
                add(myHouseFragment);
                add(sharedHouseFragment);
            }
        };

        List<View> indicators = new ArrayList<View>() {
            {
                add(viewHolder.indicator_one);
                add(viewHolder.indicator_two);
            }
        };
        for (View indicator : indicators) {
            indicator.setOnClickListener(this);
        }
        viewPagerUtils = new ViewPagerUtils(activity, viewHolder.viewpager, indicators, tabsFragments) {
            @Override
            public void selectTab(int oldPosition, int newPosition) {
                super.selectTab(oldPosition, newPosition);
                // When oldPosition is negative, only the base selection runs and no fragment
                // visibility or refresh callbacks fire.
                if (oldPosition >= 0) {
                    getFragment(oldPosition).onInvisibility();
                    getFragment(newPosition).onVisibility();
                    getFragment(viewPagerUtils.getCurrentItem()).onRefreshView();
                }
            }
        };

        toHomePage();

        viewPagerUtils.initViewPager();
    }


    public MJListOnHomeFragment getFragment(int position) {
        return tabsFragments.get(position);
    }

    public class ActivityViewHolder extends TitleViewHolder {
        TextView indicator_one;
        TextView indicator_two;
        MyViewPager viewpager;
        LinearLayout ly_bottom;
        ImageView img_house_list_del_hint;

        RelativeLayout more_selected_panel;
        Button more_selected_btn;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 15 reloads both lists, each with its own shared flag.
        if (requestCode == 15) {//刷新列表
            myHouseFragment.initHouseList(false);
            sharedHouseFragment.initHouseList(true);
        } else if (requestCode == 24) {//户型库选择房源

            // A result without data ends here silently.
            if (data == null) {
                return;
            }
            JiaHouseTypeBean typeBean = null;
            if (data.getSerializableExtra("bean_extra") != null) {
                typeBean = (JiaHouseTypeBean) data.getSerializableExtra("bean_extra");
            }
            if (typeBean != null) {
                JiaGetCreateFromHouseTypeRequest request = new JiaGetCreateFromHouseTypeRequest();
                request.seteHouseId(typeBean.id);
                request.setVillage(typeBean.village);
                request.setBuildingNo(typeBean.buildingNo);
                request.setBeddingRooms(typeBean.beddingRooms);
                request.setLivingRooms(typeBean.livingRooms);
                // The washing-room count is always sent as 1; the other fields come from the
                // chosen JiaHouseTypeBean.
                request.setWashingRooms(1);
                new JiaBaseAsyncHttpTask(activity, request) {
                    @Override
                    public void onNormal(JiaBaseResponse response, String errorMsg, String body) {
                        super.onNormal(response, errorMsg, body);
                        if (!TextUtils.isEmpty(body)) {
                            // The non-empty response body is used directly as the id for the
                            // house-file query.
                            getLayoutFile(body);
                        } else {
                            ToastUtil.showMessage("选择户型库房源失败");
                        }
                    }
                };
            } else {
                ToastUtil.showMessage("选择户型库房源未找到");
            }
        }
    }

    private void getLayoutFile(String _id) {
        // The query matches on the "_id" field. An errorCode of 0, which is also what optInt
        // returns when the key is absent, leads to parsing "result.info"; any other code shows
        // errorMessage. A missing "info" object does nothing: no toast and no finish.
        MJSdk.startQueryHouseFiles(_id, "_id", new MJSdk.CallBackToAppListener() {
            @Override
            public void onEvent(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.optInt("errorCode") == 0) {
                        JSONObject jsonObject = jo.optJSONObject("result");
                        jsonObject = jsonObject.optJSONObject("info");
                        if (jsonObject != null) {
                            String infoJOStr = jsonObject.toString();
                            // Fastjson turns the info object into a new houseBean, replacing the
                            // one from the intent.
                            houseBean = com.alibaba.fastjson.JSONObject.parseObject(infoJOStr, MJHouseBean.class);
                            creatFinishedFromHXK();
                        }
                    } else {
                        ToastUtil.showMessage(jo.optString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The house goes back by local broadcast, not setResult, so only receivers registered for
     * "action_selected_house_data" in this process get it. The activity then finishes without
     * setting a result.
     */
    private void creatFinishedFromHXK() {
        Intent intent = new Intent("action_selected_house_data");
        intent.putExtra("house", houseBean);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        finish();
    }


    /**
     * This returns the mode read from the intent, which stays null until initViewDisplayHead has
     * run.
     */
    public String getOptionType() {
        return optionType;
    }
}
