/*
 * Five-page container. A fragment list and a tab list built in the same order are handed to
 * ViewPagerUtils, which pairs tab i with page i. Tab clicks go to onClick, which finds the clicked
 * tab's index and selects that page.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valririo.fragment.BaseFragment;
import cn.valririo.fragment.CloudRendererFragment;
import cn.valririo.fragment.MJ6IdeasBimFragment;
import cn.valririo.fragment.MJ6LegacyBimFragment;
import cn.valririo.fragment.MeasureHouseFragment;
import cn.valririo.fragment.MobileBIMToolFragment;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.ViewPagerUtils;
import cn.valririo.widget.MyViewPager;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 量房、户型、工具、云渲染、案例五页：顶部标签 + MyViewPager，第 i 个标签对应第 i 页。
 * 从首页点标题“量房”进入。
 */
public class JiaHomePagesActivity extends BaseTitleActivity implements View.OnClickListener {

    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    private ViewPagerUtils viewPagerUtils;
    private List<View> tabs;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_home_pages_activity;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_head_title.setText("量房");
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        setSwipeBackEnable(false);//禁止右滑
        // Order matters here: fragment i is the page for tabs.get(i). Adding or reordering an
        // entry in one list means changing the other in the same way.
        List<BaseFragment> tabsFragments = new ArrayList<BaseFragment>() {{
            add(new MeasureHouseFragment());
            add(new MJ6LegacyBimFragment());
            add(new MobileBIMToolFragment());
            add(new CloudRendererFragment());
            add(new MJ6IdeasBimFragment());
        }};
        tabs = new ArrayList<View>() {{
            add(viewHolder.tab_measure);
            add(viewHolder.tab_legacy_bim);
            add(viewHolder.tab_bim_tool);
            add(viewHolder.tab_cloud_renderer);
            add(viewHolder.tab_ideas_bim);
        }};
        // Only these five views get this listener, so indexOf in onClick always finds an index
        // from 0 to 4.
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        viewPagerUtils = new ViewPagerUtils(activity, viewHolder.pages_viewpager, tabs, tabsFragments);
        // Starts on index 0, the MeasureHouseFragment page. The tab is selected before
        // initViewPager runs.
        viewPagerUtils.onTabSelected(0);
        viewPagerUtils.initViewPager();
    }

    @Override
    public void onClick(View v) {
        // The clicked view's position in tabs is the page index.
        viewPagerUtils.onTabSelected(tabs.indexOf(v));
    }

    class ActivityViewHolder extends TitleViewHolder {
        TextView tab_measure;
        TextView tab_legacy_bim;
        TextView tab_bim_tool;
        TextView tab_cloud_renderer;
        TextView tab_ideas_bim;
        MyViewPager pages_viewpager;
    }
}
