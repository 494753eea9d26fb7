/*
 * Loads one statistics payload for the signed-in user's province and city and shows it in two
 * sections of the screen. getData runs once, from initViewDisplayHead. Its response is parsed into
 * statisticsBean, the only shared state, and is then shown through showPlatformStatisticsData for
 * the platform counters and showMyStatisticsData for the personal counts. The nationwide and local
 * tabs only re-render the platform section from the stored bean, so they do nothing until a
 * response has arrived and parsed.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.StatisticsBean;
import cn.valririo.bean.UserInfoBean;
import cn.valririo.common.manager.AccountManager;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.http.JiaBaseAsyncHttpTask;
import cn.valririo.request.JiaGetStatisticsRequest;
import cn.valririo.response.JiaBaseResponse;
import cn.valririo.toolkit.BaseTitleActivity;

import com.alibaba.fastjson.JSONObject;
import com.jalreza.homedraw.R;
import com.jalreza.utils.ToastUtil;

public class StatisticsActivity extends BaseTitleActivity {

    ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Parsed response. It stays null until onNormal parses a non-empty data string, and every
     * display method reads from it.
     */
    private StatisticsBean statisticsBean;

    /**
     * Holds the views this screen writes into. initViewHolder returns it, so the base activity
     * works with this same instance.
     */
    class ActivityViewHolder extends TitleViewHolder {
        FrameLayout layout_nationwide;
        FrameLayout layout_local;
        View view_nationwide_selected;
        View view_local_selected;
        TextView txt_platform_visitor_num;
        TextView txt_platform_subscribe_num;
        TextView txt_platform_consult_num;
        TextView txt_platform_user_num;
        TextView txt_today;
        TextView txt_yesterday;
        TextView txt_total;
        TextView txt_number_today;
        TextView txt_number_yesterday;
        TextView txt_number_total;
        LinearLayout layout_page_statistics;
        TextView txt_subscribe_today;
        TextView txt_subscribe_yesterday;
        TextView txt_subscribe_total;
        TextView txt_telephone_today;
        TextView txt_telephone_yesterday;
        TextView txt_telephone_total;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("统计");
        // The fetch runs only here, so the personal page rows are built once per activity
        // creation.
        getData();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // Tab taps re-render from the stored bean without a new request: nationwide passes false
        // and local passes true.
        viewHolder.layout_nationwide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlatformStatisticsData(false);
            }
        });
        viewHolder.layout_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlatformStatisticsData(true);
            }
        });
    }

    private void getData() {
        UserInfoBean userModel = AccountManager.getInstance().getUser();
        JiaGetStatisticsRequest request = new JiaGetStatisticsRequest();
        // Province and city come from the user's server_provinceName and server_cityName, and the
        // user from AccountManager is dereferenced without a null check.
        request.setPage("statPage");
        request.setProvince(userModel.getServer_provinceName());
        request.setCity(userModel.getServer_cityName());
        new JiaBaseAsyncHttpTask(activity, request) {
            @Override
            public void onNormal(JiaBaseResponse response, String errorMsg, String data) {
                super.onNormal(response, errorMsg, data);
                // An empty data string leaves the screen untouched. On success the nationwide tab
                // is selected first, then the personal section is filled.
                if (!TextUtils.isEmpty(data)) {
                    statisticsBean = JSONObject.parseObject(data, StatisticsBean.class);
                    if (statisticsBean != null) {
                        showPlatformStatisticsData(false);
                        showMyStatisticsData();
                    }
                }
            }
        };
    }

    /**
     * Switches the tab indicators to the chosen scope, then fills the four platform counters from
     * platForm.city when local is true, or from platForm.all otherwise. The indicators change even
     * when that scope is null, and in that case the counters keep their previous text.
     */
    private void showPlatformStatisticsData(boolean local) {
        // Taps made before the response arrives end here.
        if (statisticsBean == null) return;
        if (statisticsBean.platForm == null)
            ToastUtil.showMessage("平台统计获取失败");
        else {
            if (local) {
                viewHolder.view_local_selected.setVisibility(View.VISIBLE);
                viewHolder.view_nationwide_selected.setVisibility(View.GONE);
                if (statisticsBean.platForm.city == null) return;
                // Prefixing "" turns each count into a string, so setText gets text and not the
                // int overload that takes a resource id.
                viewHolder.txt_platform_visitor_num.setText("" + statisticsBean.platForm.city.visitNum);
                viewHolder.txt_platform_subscribe_num.setText("" + statisticsBean.platForm.city.orderNum);
                viewHolder.txt_platform_consult_num.setText("" + statisticsBean.platForm.city.callNum);
                viewHolder.txt_platform_user_num.setText("" + statisticsBean.platForm.city.userNum);
            } else {
                viewHolder.view_local_selected.setVisibility(View.GONE);
                viewHolder.view_nationwide_selected.setVisibility(View.VISIBLE);
                if (statisticsBean.platForm.all == null) return;
                viewHolder.txt_platform_visitor_num.setText("" + statisticsBean.platForm.all.visitNum);
                viewHolder.txt_platform_subscribe_num.setText("" + statisticsBean.platForm.all.orderNum);
                viewHolder.txt_platform_consult_num.setText("" + statisticsBean.platForm.all.callNum);
                viewHolder.txt_platform_user_num.setText("" + statisticsBean.platForm.all.userNum);
            }
        }
    }

    /**
     * Each missing block ends the method. A null visitStat also leaves the order and call counters
     * blank, and a null orderStat leaves the call counters blank.
     */
    private void showMyStatisticsData() {
        if (statisticsBean.personal == null) return;
        if (statisticsBean.personal.visitStat == null) return;
        viewHolder.txt_today.setText("" + statisticsBean.personal.visitStat.todayNum);
        viewHolder.txt_yesterday.setText("" + statisticsBean.personal.visitStat.yesterdayNum);
        viewHolder.txt_total.setText("" + statisticsBean.personal.visitStat.allNum);
        viewHolder.txt_number_today.setText("" + statisticsBean.personal.visitStat.todayTotal);
        viewHolder.txt_number_yesterday.setText("" + statisticsBean.personal.visitStat.yesterdayTotal);
        viewHolder.txt_number_total.setText("" + statisticsBean.personal.visitStat.allTotal);
        // One inflated row per page item is appended to layout_page_statistics. Nothing clears the
        // container first, so a second call would duplicate the rows.
        if (statisticsBean.personal.visitStat.items != null) {
            for (StatisticsBean.Personal.VisitStat.Item item : statisticsBean.personal.visitStat.items) {
                // Because the parent is null when inflating, the row root's layout_* attributes
                // are not applied when the row is added.
                View view = LayoutInflater.from(activity).inflate(R.layout.item_statistcs, null);
                TextView txt_page_name = (TextView) view.findViewById(R.id.txt_page_name);
                TextView txt_people = (TextView) view.findViewById(R.id.txt_people);
                TextView txt_number = (TextView) view.findViewById(R.id.txt_number);
                txt_page_name.setText(item.name);
                txt_people.setText("" + item.num);
                txt_number.setText("" + item.total);
                viewHolder.layout_page_statistics.addView(view);
            }
        }

        if (statisticsBean.personal.orderStat == null) return;
        viewHolder.txt_subscribe_today.setText("" + statisticsBean.personal.orderStat.todayTotal);
        viewHolder.txt_subscribe_yesterday.setText("" + statisticsBean.personal.orderStat.yesterdayTotal);
        viewHolder.txt_subscribe_total.setText("" + statisticsBean.personal.orderStat.allTotal);

        if (statisticsBean.personal.callStat == null) return;
        viewHolder.txt_telephone_today.setText("" + statisticsBean.personal.callStat.todayTotal);
        viewHolder.txt_telephone_yesterday.setText("" + statisticsBean.personal.callStat.yesterdayTotal);
        viewHolder.txt_telephone_total.setText("" + statisticsBean.personal.callStat.allTotal);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.jia_statistics_activity;
    }
}
