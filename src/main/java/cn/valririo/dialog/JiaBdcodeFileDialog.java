/*
 * Asks the user for an invitation code and hands the entered text to the callback. The init
 * handler binds the holder and routes cancel and confirm taps to onClick. Confirm runs hasError
 * first and only submits a non-empty code, while cancel just closes without calling back.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.util.EmptyUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

/**
 * 填写邀请码的dialog
 */
public class JiaBdcodeFileDialog extends ActionSheetUtils implements View.OnClickListener {
    private DialogViewHolder holder;
    private CallBack callBack;
    private Activity activity;

    public JiaBdcodeFileDialog(CallBack<String> callBack) {
        this.callBack = callBack;
    }

    @Override
    protected ViewInitHandler initDialogView(final Activity activity, final Dialog dialog, final View layout) {
        this.activity = activity;
        return new ViewInitHandler() {
            @Override
            public void execute() {
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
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
        holder.tv_cancel.setOnClickListener(this);
        holder.tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss(dialog);
                break;
            case R.id.tv_confirm:
                // On an empty code a toast is shown instead; with a null callback nothing happens.
                // In both cases the dialog stays open.
                if (!hasError() && callBack != null) {
                    // The text is read through the same StringUtils.getString call that hasError
                    // checked, so the callback receives exactly the value that passed the check.
                    callBack.execute(StringUtils.getString(holder.edt_shareaccount));
                    dismiss(dialog);
                }
                break;
        }
    }

    /**
     * Returns true and shows a fixed toast when EmptyUtils.isEmpty reports the field's text as
     * empty; otherwise returns false.
     */
    private boolean hasError() {
        if (EmptyUtils.isEmpty(StringUtils.getString(holder.edt_shareaccount))) {
            ToastUtil.showMessage("请填写邀请码");
            return true;
        }
        return false;
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_bdcode_dialog;
    }

    private class DialogViewHolder implements UnMixable {
        View view_outside;
        EditText edt_shareaccount;
        TextView tv_cancel;
        TextView tv_confirm;
    }
}
