/*
 * Generic over the row's data type; implementations must check data for null first.
 */
package cn.valririo.listener;

import android.view.View;

/**
 * RecyclerView 列表项点击，带回该项的数据（加载更多等非数据项为 null）。
 */
public interface OnRecyclerViewItemClickListener<T> {
    void onItemClick(View view, T data);
}
