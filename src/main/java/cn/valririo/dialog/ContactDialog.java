/*
 * Shows a contact-options sheet built on ActionSheetUtils and reports which contact option was
 * picked. geDialogLayout supplies the layout, and initDialogView returns a handler that fills a
 * view holder and wires the click listeners. onClick then dismisses the dialog and, for the two
 * contact options, passes the clicked view's id to the callback.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;

/**
 * <p>描述：联系客服Dialog</p>
 */
public class ContactDialog extends ActionSheetUtils implements View.OnClickListener {

    private DialogViewHolder holder;
    /**
     * Receives the id of the clicked contact view; it is not called when the close icon is tapped.
     */
    CallBack<String> callBack;

    private Activity activity;

    public ContactDialog(CallBack<String> callBack) {
        this.callBack = callBack;
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.contact_dialog;
    }

    @Override
    protected ViewInitHandler initDialogView(Activity activity, final Dialog dialog, final View layout) {
        this.activity = activity;
        return new ViewInitHandler() {
            @Override
            public void execute() {
                // holder stays null until this execute runs, so setUpListener and onClick both
                // depend on it having run first.
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                // This must come after viewInject, because the holder's view fields are still null
                // before injection.
                setUpListener();
            }
        };
    }

    /**
     * 初始化Dialog显示形式
     */
    @Override
    public void initActionSheetLocation(Dialog dialog) {
        // Only the window animation is set here; the sheet's position is left unchanged.
        dialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
    }

    private void setUpListener() {
        holder.txt_wechat.setOnClickListener(this);
        holder.txt_call_phone.setOnClickListener(this);
        holder.img_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The option views dismiss first and then notify, so the callback runs with the sheet
            // already closing.
            case R.id.txt_wechat:
                dismiss(dialog);
                callBack.execute(v.getId());
                break;
            case R.id.txt_call_phone:
                dismiss(dialog);
                callBack.execute(v.getId());
                break;
            // The close icon only dismisses, so the caller gets no callback for a cancel.
            case R.id.img_close:
                dismiss(dialog);
                break;
        }

    }

    private class DialogViewHolder implements UnMixable {
        TextView txt_wechat;
        TextView txt_call_phone;
        ImageView img_close;
    }
}
