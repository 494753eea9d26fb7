/*
 * Builds a popup whose content is a ScrollView wrapping a vertical LinearLayout of rows. show
 * sizes the window by measuring that content at show time, so rows should be added before show is
 * called. The width is clamped between the anchor width and the screen width, and the height is
 * capped at half the screen, with the ScrollView taking any overflow.
 */
package cn.valririo.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import cn.valririo.common.Utils;

/**
 * 在 anchor 下方弹出的下拉列表：addItem 依次加入各行，show 显示。
 * 背景为构造时给出的 drawable，宽度不小于 anchor，点外面关闭。
 */
public class QuickAction extends PopupWindow {
    private Context context;
    private View anchor;
    private LinearLayout layout_items;
    private ScrollView scrollView;

    public QuickAction(View anchor, int style) {
        super(anchor.getContext());
        this.anchor = anchor;
        this.context = anchor.getContext();

        layout_items = new LinearLayout(context);
        layout_items.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(layout_items, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);

        // 0 means no background; any other value is used as a drawable resource id.
        if (style != 0)
            setBackgroundDrawable(context.getResources().getDrawable(style));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * 加入一行
     */
    public void addItem(View item) {
        layout_items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 显示在 anchor 下方，yOffsetDp 为与 anchor 的间距（dp）；高度最多半屏，超出时可滚动
     */
    public void show(int yOffsetDp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is bounded by the screen and the height is UNSPECIFIED, so the measured height
        // is the full height of all rows.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(scrollView.getMeasuredWidth(), anchor.getWidth());
        setWidth(Math.min(width, dm.widthPixels));
        int maxHeight = dm.heightPixels / 2;
        // For example, on a 1920px-tall screen the cap is 960. Content measuring 1200 gets a fixed
        // 960 and scrolls; content measuring 400 wraps.
        setHeight(scrollView.getMeasuredHeight() > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            // Any exception from showing is caught and printed, so show never throws and the popup
            // simply does not appear.
            showAsDropDown(anchor, 0, Utils.dip2px(context, yOffsetDp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
