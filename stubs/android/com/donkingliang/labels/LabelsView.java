/* Stand-in for LabelsView (com.donkingliang:labels), which no registry serves: a wrapping flow of
   selectable text labels plus this app's trailing "add" label, written from this app's calls. */
package com.donkingliang.labels;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    /** Marks the trailing add label; data labels carry a LabelData tag instead. */
    private static final Object ADD_TAG = new Object();

    private static class LabelData {
        final Object data;
        final int position;

        LabelData(Object data, int position) {
            this.data = data;
            this.position = position;
        }
    }

    private final int gap;
    private OnLabelClickListener clickListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = dp(8);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        clickListener = listener;
    }

    /** Replaces every label (the add label too) with one unselected label per item. */
    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            TextView label = newLabel(true);
            label.setTag(new LabelData(labels.get(i), i));
            label.setText(provider.getLabelText(label, i, labels.get(i)));
            addView(label);
        }
    }

    /**
     * Puts one add label after the data labels (replacing an earlier one). Clicking it reports
     * position -1 and null data. edit picks its text: 编辑 for true, 添加 for false.
     */
    public void insertAddLabel(boolean edit) {
        removeAddLabel();
        TextView label = newLabel(false);
        label.setTag(ADD_TAG);
        label.setText(edit ? "+ 编辑" : "+ 添加");
        addView(label);
    }

    /** Removes the data labels; the add label stays when keepAddLabel is true. */
    public void clearLabel(boolean keepAddLabel) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!keepAddLabel || getChildAt(i).getTag() != ADD_TAG) {
                removeViewAt(i);
            }
        }
    }

    private void removeAddLabel() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() == ADD_TAG) {
                removeViewAt(i);
            }
        }
    }

    public void setSelects(List<Integer> positions) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof LabelData) {
                child.setSelected(positions != null
                        && positions.contains(((LabelData) child.getTag()).position));
            }
        }
    }

    public void setSelects(int... positions) {
        List<Integer> list = new ArrayList<>();
        for (int p : positions) {
            list.add(p);
        }
        setSelects(list);
    }

    /** The data of the selected labels in label order. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof LabelData && child.isSelected()) {
                result.add((T) ((LabelData) child.getTag()).data);
            }
        }
        return result;
    }

    private TextView newLabel(boolean selectable) {
        final TextView label = new TextView(getContext());
        label.setTextSize(14);
        label.setPadding(dp(12), dp(6), dp(12), dp(6));
        int accent = Color.parseColor("#3A8EE6");
        label.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, selectable ? Color.parseColor("#333333") : accent}));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_selected}, shape(accent, accent));
        bg.addState(new int[]{}, shape(Color.WHITE, selectable ? Color.parseColor("#CCCCCC") : accent));
        label.setBackground(bg);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof LabelData) {
                    v.setSelected(!v.isSelected());
                    if (clickListener != null) {
                        clickListener.onLabelClick(label, ((LabelData) tag).data, ((LabelData) tag).position);
                    }
                } else if (clickListener != null) {
                    clickListener.onLabelClick(label, null, -1);
                }
            }
        });
        return label;
    }

    private GradientDrawable shape(int fill, int stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setStroke(Math.max(1, dp(1)), stroke);
        d.setCornerRadius(dp(14));
        return d;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int lineWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(lineWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > lineWidth) {
                height += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            x += w + gap;
            widest = Math.max(widest, x - gap);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > lineWidth) {
                y += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
