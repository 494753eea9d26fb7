/*
 * Same confirm/cancel dialog as the non-generic version, extended with an optional payload of type
 * T that is handed back through the callback. setData stores the payload, and onClick chooses
 * between the payload and no-payload forms of execute depending on whether it was set. The text
 * setters and setData return this for chaining. The text setters dereference holder, so they must
 * be called after the init handler has run; setData has no such restriction because bean is read
 * only when a tap happens.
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
 * 能处理 回调时候传数据
 */
public class JiaBaseDialog2<T> extends ActionSheetUtils implements View.OnClickListener {
    private Activity activity;
    private DialogViewHolder holder;
    private CallBack<T> callBack;
    /**
     * Null means no payload, and the callbacks then fall back to execute() and execute(1).
     */
    T bean;

    public JiaBaseDialog2 setData(T bean) {
        this.bean = bean;
        return this;
    }

    private String content;
    private boolean show;

    public JiaBaseDialog2(CallBack<T> callBack, String content, boolean show) {
        this.callBack = callBack;
        this.content = content;
        this.show = show;
    }

    /**
     * Defaults the content to "提示" and show to false, so the ly_confirm row is the one shown.
     */
    public JiaBaseDialog2(CallBack<T> callBack) {
        this.callBack = callBack;
        this.content = "提示";
        this.show = false;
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
                // true shows ly_bottom and hides ly_confirm; false does the reverse.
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


    public JiaBaseDialog2 setTitleText(String text) {
        holder.txt_title.setText(text);
        return this;
    }

    public JiaBaseDialog2 setConfirmText(String text) {
        holder.tv_confirm.setText(text);
        return this;
    }

    public JiaBaseDialog2 setConfirm2Text(String text) {
        holder.tv_confirm2.setText(text);
        return this;
    }

    public JiaBaseDialog2 setCancelText(String text) {
        holder.tv_cancel.setText(text);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Cancel dismisses before calling back and adds 1 as the last argument:
                // execute(bean, 1) with a payload or execute(1) without. This lets the caller tell
                // a cancel from a confirm.
                dismiss(dialog);
                if (callBack != null) {
                    if (bean != null) {
                        callBack.execute(bean, 1);
                    } else {
                        callBack.execute(1);
                    }

                }
                break;
            case R.id.tv_confirm:
            // Confirm calls back before dismissing, using execute(bean) when a payload is set and
            // execute() when it is not.
            case R.id.tv_confirm2:
                if (callBack != null) {
                    if (bean != null) {
                        callBack.execute(bean);
                    } else {
                        callBack.execute();
                    }

                }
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
