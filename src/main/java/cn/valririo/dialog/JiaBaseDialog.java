/*
 * Shows a message with confirm and cancel controls and reports which one was tapped through the
 * callback. The show flag picks which of two button rows is visible, and the buttons of both rows
 * route to onClick. The text setters write into holder views, so they only work after the
 * superclass has run the init handler that creates and injects the holder.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;

/**
 * 显示 确定的对话框
 */
public class JiaBaseDialog extends ActionSheetUtils implements View.OnClickListener {
    private Activity activity;
    private DialogViewHolder holder;
    private CallBack callBack;
    private String content;
    private boolean show;

    /**
     * show true makes ly_bottom visible and hides ly_confirm; false does the reverse.
     */
    public JiaBaseDialog(CallBack callBack, String content, boolean show) {
        this.callBack = callBack;
        this.content = content;
        this.show = show;
    }

    /**
     * Leaves every field at its default: callback null and show false. As a result no callback
     * fires and the ly_confirm row is shown.
     */
    public JiaBaseDialog(CallBack callBack) {
    }

    @Override
    protected ViewInitHandler initDialogView(Activity activity, final Dialog dialog, final View layout) {
        this.activity = activity;
        return new ViewInitHandler() {
            @Override
            public void execute() {
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                holder.tv_content.setText(content);
                if (show) {
                    holder.ly_bottom.setVisibility(View.VISIBLE);
                    holder.ly_confirm.setVisibility(View.GONE);
                } else {
                    holder.ly_bottom.setVisibility(View.GONE);
                    holder.ly_confirm.setVisibility(View.VISIBLE);
                }
                setUpListener();
            }
        };
    }


    @Override
    public void initActionSheetLocation(Dialog dialog) {
        // 设置Dialog 动画
        dialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
    }

    /**
     * 设置监听器
     */
    private void setUpListener() {
        holder.tv_confirm.setOnClickListener(this);
        holder.tv_confirm2.setOnClickListener(this);
        holder.tv_cancel.setOnClickListener(this);
    }


    /**
     * Dereferences holder, so calling this or the other text setters before the init handler has
     * run throws a NullPointerException.
     */
    public void setTitleText(String text) {
        holder.txt_title.setText(text);
    }

    public void setConfirmText(String text) {
        holder.tv_confirm.setText(text);
    }

    public void setConfirm2Text(String text) {
        holder.tv_confirm2.setText(text);
    }

    public void setCancelText(String text) {
        holder.tv_cancel.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Cancel dismisses first and then calls execute(1). The argument 1 lets the caller
                // tell cancel apart from confirm, which calls execute with no arguments.
                dismiss(dialog);
                if (callBack != null)
                    callBack.execute(1);
                break;
            case R.id.tv_confirm:
            // Both confirm buttons share one path, so whichever row is visible behaves the same;
            // here the callback runs before the dismiss.
            case R.id.tv_confirm2:
                if (callBack != null)
                    callBack.execute();
                dismiss(dialog);
                break;
        }
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_base_dialog;
    }

    private class DialogViewHolder implements UnMixable {
        TextView tv_confirm;
        TextView tv_content;
        TextView tv_confirm2;
        TextView tv_cancel;
        TextView txt_title;
        View view_outside;
        LinearLayout ly_bottom;
        LinearLayout ly_confirm;
    }
}
