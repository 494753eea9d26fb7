/*
 * Lets a ListView inside a parent that sets no height limit measure all of its rows, while fixed
 * or bounded heights use normal ListView measuring.
 */
package cn.valririo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表：有固定高度时和 ListView 一样自己滚动；放在 ScrollView 等高度不受限的容器里时展开全部行，
 * 由外层滚动。
 */
public class HybridListView extends ListView {

    public HybridListView(Context context) {
        super(context);
    }

    public HybridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // 高度不受限：按全部行的高度测量
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
