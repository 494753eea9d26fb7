/*
 * Shows a bottom-sheet asking the user to confirm. Confirm calls the callback's no-argument
 * execute and then dismisses; cancel only dismisses. The view-binding handler from initDialogView
 * must run before any click, because setUpListener and onClick depend on holder.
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

public class JiaTongbuDialog extends ActionSheetUtils implements View.OnClickListener {
    private DialogViewHolder holder;
    private Activity activity;
    private CallBack callBack;
    
    /**
     * The callback may be null; confirm then just closes the sheet.
     */
    public JiaTongbuDialog(CallBack<String> callBack) {
        this.callBack = callBack;
    }
    
    @Override
    protected ViewInitHandler initDialogView(final Activity activity, Dialog dialog, final View layout) {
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
        dialog.getWindow().setWindowAnimations(R.style.myDialogAnim); // dismiss动画
    }
    
    /** 设置监听 **/
    private void setUpListener() {
        holder.tv_cancel.setOnClickListener(this);
        holder.tv_confirm.setOnClickListener(this);
    }
    
    @Override
    protected int geDialogLayout() {
        return R.layout.jia_tongbu_dialog;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            dismiss(dialog);
            break;
        case R.id.tv_confirm:
            // The callback runs before dismiss. Unlike the share-file sheet, confirm always
            // closes, whether or not a callback exists.
            if (callBack != null) {
                callBack.execute();
            }
            dismiss(dialog);
            break;
        default:
            break;
        }
    }
    
    /**
     * Filled by ViewUtils.viewInject inside the init handler; only the two text views get
     * listeners.
     */
    private class DialogViewHolder implements UnMixable {
        TextView tv_cancel;
        View view_outside;
        TextView tv_confirm;
    }
}
