/*
 * One row for a room: a left column with the name and area text, and an action label on the right.
 * The whole row is the click target. setData stores the bean that the click handler later passes
 * to the listener, so clicks do nothing until both a bean and a listener are set.
 */
package cn.valririo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaIntelligentLayoutBean;
import cn.valririo.common.FormatUtils;
import cn.valririo.common.Utils;
import cn.valririo.listener.OnViewItemClickListener;

import com.jalreza.homedraw.R;

/**
 * 智能布局中的一个空间：空间名称和面积，点击整行回调 OnViewItemClickListener（带回该空间）。
 */
public class ViewIntelligentLayout extends LinearLayout {
    private TextView txt_name;// 空间名称
    private TextView txt_area;// 面积
    /**
     * Held only for the click callback; setting it to null also turns clicks off.
     */
    private JiaIntelligentLayoutBean bean;
    private OnViewItemClickListener<JiaIntelligentLayoutBean> onViewItemClickListener;

    public ViewIntelligentLayout(Context context) {
        super(context);
        initView(context);
    }

    public ViewIntelligentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.jia_white));
        int padding = Utils.dip2px(context, 16);
        setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = Utils.dip2px(context, 8);
        // The row assigns its own params to get the 8dp bottom margin; a parent that adds it with
        // other params replaces them, and the margin is lost.
        setLayoutParams(params);

        LinearLayout layout_text = new LinearLayout(context);
        layout_text.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the text column take the remaining space, so the action
        // label stays at the right edge.
        addView(layout_text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        txt_name = new TextView(context);
        txt_name.setTextSize(16);
        txt_name.setTextColor(getResources().getColor(R.color.jia_grey_0));
        layout_text.addView(txt_name);

        txt_area = new TextView(context);
        txt_area.setTextSize(14);
        txt_area.setTextColor(getResources().getColor(R.color.jia_grey_3));
        LayoutParams areaParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        areaParams.topMargin = Utils.dip2px(context, 4);
        layout_text.addView(txt_area, areaParams);

        TextView txt_go = new TextView(context);
        txt_go.setText("去布局");
        txt_go.setTextSize(14);
        txt_go.setTextColor(getResources().getColor(R.color.home_bottom_text_active_color));
        addView(txt_go, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewItemClickListener != null && bean != null)
                    onViewItemClickListener.onClick(v, bean);
            }
        });
    }

    /**
     * 显示一个空间，如 "主卧" 和 "面积：15.2㎡"
     */
    public void setData(JiaIntelligentLayoutBean bean) {
        this.bean = bean;
        // A null bean clears the stored bean but leaves the old text on screen.
        if (bean == null)
            return;
        txt_name.setText(TextUtils.isEmpty(bean.name) ? "" : bean.name);
        // The area is always shown, formatted by FormatUtils, between the fixed prefix and the ㎡
        // suffix.
        txt_area.setText("面积：" + FormatUtils.DoubleFormatUtils.getFormatString(bean.area) + "㎡");
    }

    public void setOnViewItemClickListener(OnViewItemClickListener<JiaIntelligentLayoutBean> listener) {
        this.onViewItemClickListener = listener;
    }
}
