/*
 * This is the callback for a home item's more action, which receives both the root and item views.
 */
package cn.valririo.listener;

import android.view.View;

public interface MJ6OnHomeItemListener {
    void onHomeItemMoreClick(View root,View item);
}
