/*
 * Single callback; the handler tells menu entries apart by the clicked view alone.
 */
package cn.valririo.listener;

import android.view.View;

/**
 * 弹出菜单里某一项被点击。
 */
public interface OnHomeItemPopListener {
    void onPopClick(View v);
}
