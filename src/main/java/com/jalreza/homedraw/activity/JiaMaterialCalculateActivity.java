/*
 * Material calculation screen holding two fragments in a pager, the first for needed materials and
 * the second for freely chosen ones, each built with the house from the intent. Two tab views
 * switch pages. The house is read before initViews, since both fragments take it in their
 * constructors.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valririo.bean.MJHouseBean;
import cn.valririo.fragment.BaseFragment;
import cn.valririo.fragment.JiaFreedomMaterialCalculateFragment;
import cn.valririo.fragment.JiaNeedMaterialCalculateFragment;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.ViewPagerUtils;
import cn.valririo.widget.MyViewPager;

import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

public class JiaMaterialCalculateActivity extends BaseTitleActivity implements View.OnClickListener{
	/**
	 * View holder for the title bar, both tab views and the pager.
	 */
	ActivityViewHolder viewHolder = new ActivityViewHolder();
	private ViewPagerUtils viewPagerUtils;
	private JiaNeedMaterialCalculateFragment needMaterialCalculateFragment;
	private JiaFreedomMaterialCalculateFragment freedomMaterialCalculateFragment;
	private List<BaseFragment> tabsFragments;
	private MJHouseBean houseBean;

	@Override
	protected TitleViewHolder initViewHolder() {
		return viewHolder;
	}

	@Override
	protected void initViewDisplayHead(Bundle savedInstanceState) {
		houseBean = (MJHouseBean) getIntent().getSerializableExtra("bean_extra");
		viewHolder.mjsdk_head_title.setText("材料计算");
		initViews();
	}
	
	private void initViews(){
		needMaterialCalculateFragment = new JiaNeedMaterialCalculateFragment(houseBean);
		freedomMaterialCalculateFragment = new JiaFreedomMaterialCalculateFragment(houseBean);
		// Fragment index matches tab index: 0 is the need fragment with indicator_one, 1 the
		// freedom fragment with indicator_two.
		tabsFragments = new ArrayList<BaseFragment>() {
			{
				add(needMaterialCalculateFragment);
				add(freedomMaterialCalculateFragment);
			}
		};
		List<View> topTabs = new ArrayList<View>() {
			{
				add(viewHolder.indicator_one);
				add(viewHolder.indicator_two);
			}
		};
		for (View view : topTabs) {
			view.setOnClickListener(this);
		}
		viewPagerUtils = new ViewPagerUtils(activity, viewHolder.viewpager,
				topTabs, tabsFragments) {
			@Override
			public void selectTab(int lastIndex, int currentIndex) {
				super.selectTab(lastIndex, currentIndex);
				if (lastIndex >= 0) {
					JiaMaterialCalculateActivity.this.getFragment(lastIndex).onInvisibility();
					JiaMaterialCalculateActivity.this.getFragment(currentIndex).onVisibility();
					JiaMaterialCalculateActivity.this.getFragment(viewPagerUtils.getCurrentItem())
							.onRefreshView();
				}
			}
		};
		// Tab 0 is selected before initViewPager runs.
		toHomePage();//进入初始
		viewPagerUtils.initViewPager();
	}

	/**
	 * Only indices 0 and 1 exist; any other index makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public BaseFragment getFragment(int index) {
		return tabsFragments.get(index);

	}
	
	/**
	 * Selects tab 0; used both at startup and when the first tab is tapped.
	 */
	public void toHomePage() {//进入初始设置
		viewPagerUtils.onTabSelected(0);
	}
	@Override
	protected void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Tabs map to pager indices: indicator_one to 0, indicator_two to 1.
		switch (view.getId()) {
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
	@Override
	protected int getLayoutResId() {
		return R.layout.jia_material_calculate_activity;
	}
	class ActivityViewHolder extends TitleViewHolder {
		TextView indicator_one,indicator_two;
		MyViewPager viewpager;
	} 
}
