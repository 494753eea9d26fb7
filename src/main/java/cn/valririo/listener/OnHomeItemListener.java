/*
 * Both views arrive together, letting the handler tell which child of which row was tapped.
 */
package cn.valririo.listener;

import android.view.View;

/**
 * 列表项（或其弹出菜单）里的点击：parent 为列表项，view 为被点的子控件。
 */
public interface OnHomeItemListener {
    void onHomeItemClick(View parent, View view);
}
