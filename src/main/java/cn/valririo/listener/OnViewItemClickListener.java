/*
 * Generic, so each list picks whether T is a position or a row object.
 */
package cn.valririo.listener;

import android.view.View;

/**
 * 列表里某个控件被点击，带回位置或数据。
 */
public interface OnViewItemClickListener<T> {
    void onClick(View view, T data);
}
