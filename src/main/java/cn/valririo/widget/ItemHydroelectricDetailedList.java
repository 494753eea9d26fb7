/*
 * Shows a grey header row with a material name over a column of detail rows, one per non-null
 * JiaHydroelectricDetailedItem. setItemData clears the column, then for each item adds a divider
 * if a row is already present, followed by the row from buildItemView. setMaterialsName and
 * setMaterialsVisibility touch only the header, so they may be called before or after setItemData.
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

import cn.valririo.bean.JiaHydroelectricDetailedItem;
import cn.valririo.common.FormatUtils;
import cn.valririo.common.Utils;

import com.jalreza.homedraw.R;

import java.util.List;

/**
 * 水电清单中的一种材料：材料名称一行，下面每条明细一行（名称、规格、数量和单位）。
 */
public class ItemHydroelectricDetailedList extends LinearLayout {
    private Context context;
    private TextView txt_materials_name;// 材料名称
    private LinearLayout layout_items;// 明细

    public ItemHydroelectricDetailedList(Context context) {
        super(context);
        initView(context);
    }

    public ItemHydroelectricDetailedList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.jia_white));
        int padding = Utils.dip2px(context, 16);

        txt_materials_name = new TextView(context);
        txt_materials_name.setTextSize(16);
        txt_materials_name.setTextColor(getResources().getColor(R.color.jia_grey_0));
        txt_materials_name.setGravity(Gravity.CENTER_VERTICAL);
        txt_materials_name.setBackgroundColor(getResources().getColor(R.color.color_bg));
        txt_materials_name.setPadding(padding, 0, padding, 0);
        // Fixed 40dp header height, with the text vertically centred inside it.
        addView(txt_materials_name, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 40)));

        layout_items = new LinearLayout(context);
        layout_items.setOrientation(VERTICAL);
        addView(layout_items, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 显示明细，每条一行
     */
    public void setItemData(List<JiaHydroelectricDetailedItem> items) {
        // Each call replaces all rows; null leaves the column empty.
        layout_items.removeAllViews();
        if (items == null)
            return;
        for (int i = 0; i < items.size(); i++) {
            JiaHydroelectricDetailedItem item = items.get(i);
            // Null items are skipped without leaving a gap or an extra divider.
            if (item == null)
                continue;
            // Dividers go only between rows: the first row finds the column empty, so no line is
            // drawn above it.
            if (layout_items.getChildCount() > 0)
                addLine();
            layout_items.addView(buildItemView(item));
        }
    }

    private View buildItemView(JiaHydroelectricDetailedItem item) {
        int padding = Utils.dip2px(context, 16);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, Utils.dip2px(context, 10), padding, Utils.dip2px(context, 10));

        TextView txt_name = new TextView(context);
        txt_name.setTextSize(15);
        txt_name.setTextColor(getResources().getColor(R.color.jia_grey_0));
        txt_name.setText(TextUtils.isEmpty(item.name) ? "" : item.name);
        // Weights 2, 2 and 1 split the row 40%, 40% and 20% among name, specification and count,
        // whatever the text lengths.
        row.addView(txt_name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

        TextView txt_specification = new TextView(context);
        txt_specification.setTextSize(14);
        txt_specification.setTextColor(getResources().getColor(R.color.jia_grey_3));
        txt_specification.setText(TextUtils.isEmpty(item.specification) ? "" : item.specification);
        row.addView(txt_specification, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

        // 数量最多两位小数，如 12.5米
        TextView txt_count = new TextView(context);
        txt_count.setTextSize(15);
        txt_count.setTextColor(getResources().getColor(R.color.jia_grey_0));
        // Right-aligned so counts line up at the row's right padding.
        txt_count.setGravity(Gravity.RIGHT);
        // A missing unit leaves just the number.
        txt_count.setText(FormatUtils.DoubleFormatUtils.getFormatString(item.count) + (TextUtils.isEmpty(item.unit) ? "" : item.unit));
        row.addView(txt_count, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    private void addLine() {
        View line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.color_line));
        // 1px tall at any density, indented 16dp on the left to line up with the row text but
        // reaching the right edge.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = Utils.dip2px(context, 16);
        layout_items.addView(line, params);
    }

    public void setMaterialsName(String name) {
        txt_materials_name.setText(name == null ? "" : name);
    }

    /**
     * 显示或隐藏材料名称一行
     */
    public void setMaterialsVisibility(int visibility) {
        txt_materials_name.setVisibility(visibility);
    }
}
