package cn.valririo.toolkit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalreza.homedraw.R;

import java.util.List;

/**
 * 顶部标签 + ViewPager 的分页：第 i 个标签对应第 i 个 Fragment。
 * 点标签调 onTabSelected，滑动翻页也会走到 onTabSelected；真正切换时回调 selectTab(旧, 新)，
 * 第一次选中时旧位置为 -1。可以在 initViewPager 之前先选中一页。
 */
public class ViewPagerUtils {
    private FragmentActivity activity;
    private ViewPager viewPager;
    private List<View> tabs;
    private List<? extends Fragment> fragments;
    // 当前页，未选中时为 -1
    private int currentIndex = -1;

    public ViewPagerUtils(FragmentActivity activity, ViewPager viewPager, List<View> tabs,
                          List<? extends Fragment> fragments) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.tabs = tabs;
        this.fragments = fragments;
    }

    /**
     * 装上页面和翻页监听，并显示已选中的页（没有选中时显示第 0 页）。
     */
    public void initViewPager() {
        // 页数不多，全部留在内存里，切换时不重建
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size() - 1));
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
        if (currentIndex >= 0) {
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    /**
     * 选中第 index 页；越界或已是当前页时不做处理。
     */
    public void onTabSelected(int index) {
        if (index < 0 || index >= fragments.size() || index == currentIndex) {
            return;
        }
        selectTab(currentIndex, index);
    }

    /**
     * 切换页面：更新标签的选中状态并翻到新页。子类覆盖时先调 super，之后 getCurrentItem 即为新页。
     */
    public void selectTab(int oldIndex, int index) {
        currentIndex = index;
        int selectedColor = ContextCompat.getColor(activity, R.color.jia_orange);
        int normalColor = ContextCompat.getColor(activity, R.color.jia_grey_0);
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            tab.setSelected(i == index);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == index ? selectedColor : normalColor);
            }
        }
        // 还没有 adapter 时 ViewPager 会忽略这次翻页，initViewPager 时再翻过去
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, false);
        }
    }

    public int getCurrentItem() {
        return currentIndex;
    }
}
