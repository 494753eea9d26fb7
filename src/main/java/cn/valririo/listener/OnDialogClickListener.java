/*
 * Generic over T, the value handed back on confirm; cancel carries no value.
 */
package cn.valririo.listener;

import android.app.Dialog;

/**
 * 对话框确认/取消回调，确认时带回对话框里编辑好的数据。
 */
public interface OnDialogClickListener<T> {
    void onConfirmClick(Dialog dialog, T content);

    void onCancelClick(Dialog dialog);
}
