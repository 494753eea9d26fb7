/*
 * Shows an action-sheet confirmation prompt with cancel and confirm buttons. The handler returned
 * by initDialogView injects the two buttons into a holder and wires them to onClick. Cancel only
 * dismisses. Confirm invokes the callback with no argument and then dismisses.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;

/**
 * 测量完成弹窗提示dialog
 */

public class JiaAckMeasurFinishDialog extends ActionSheetUtils implements View.OnClickListener{
    private HouseViewHolder holder;
    private CallBack callBack;
    private Activity activity;

    public JiaAckMeasurFinishDialog(CallBack<String> callBack) {
        this.callBack = callBack;
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_ack_measure_finish_dialog;
    }

    /**
     * 初始化自定义Dialog布局视图
     *
     * @param activity 宿主Activity
     * @param dialog   Dialog实例
     * @param view     填充后的View
     */
    @Override
    protected ViewInitHandler initDialogView(Activity activity, final Dialog dialog, final View view) {
        this.activity = activity;
        return new ViewInitHandler() {
            @Override
            public void execute() {
                holder = new HouseViewHolder();
                // Injection must precede setUpListener, because the holder's button fields are
                // null until it runs.
                ViewUtils.getInstance().viewInject(view, holder);
                setUpListener();
            }
        };
    }

    private void setUpListener() {
        holder.todesign_cancel.setOnClickListener(this);
        holder.todesign_confirm.setOnClickListener(this);
    }

    /**
     * 视图点击事件
     *
     * @param v 视图实例
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.todesign_cancel:
                // Cancel does not reach the callback, so the caller learns of confirmations only.
                dismiss(dialog);
                break;
            case R.id.todesign_confirm:
                // The callback runs before the dismissal, so the caller acts while the dialog is
                // still showing.
                callBack.execute();
                dismiss(dialog);
                break;
        }
    }

    private class HouseViewHolder implements UnMixable {
        TextView todesign_cancel;
        TextView todesign_confirm;
    }
}
