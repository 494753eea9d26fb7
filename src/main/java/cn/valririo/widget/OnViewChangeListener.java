/*
 * Called from SwitchLayout.snapToScreen only when the page index actually changes.
 */
package cn.valririo.widget;

/**
 * SwitchLayout 切换到另一页时回调，index 为新页的下标。
 */
public interface OnViewChangeListener {
    void onViewChange(int index);
}
