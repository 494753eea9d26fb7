/*
 * Callback a title bar calls when its left back button is tapped; it receives the tapped view.
 */
package cn.valririo.common;

import android.view.View;

/**
 * 标题栏左侧返回按钮的点击回调。
 */
public interface NavClickListener {
    void onBackClick(View v);
}
