/*
 * Shows an action-sheet dialog that edits a unit price as text and returns the entered value. The
 * handler returned by initDialogView fills the holder, pre-fills the input with the current price
 * and wires cancel and confirm. On confirm the raw text is read and stored back into price. The
 * callback receives the text, or "0" when the field is empty, and then the dialog is dismissed.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;

/**
 * <p>描述：编辑单价dialog</p>
 */

public class EditUnitPriceDialog extends ActionSheetUtils implements View.OnClickListener {
    private HouseViewHolder holder;
    private CallBack callBack;
    private Activity activity;
    /**
     * This holds the text shown in the input. It starts as the constructor value and is replaced
     * by the raw entered text on each confirm.
     */
    private String price;

    public EditUnitPriceDialog(CallBack<String> callBack, String price) {
        this.callBack = callBack;
        this.price = price;
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_edit_unit_price_dialog;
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
                ViewUtils.getInstance().viewInject(view, holder);
                // price is set only after viewInject has filled edit_price; a null price leaves
                // the field empty.
                holder.edit_price.setText(price);
                setUpListener();
            }
        };
    }

    private void setUpListener() {
        holder.tv_cancel.setOnClickListener(this);
        holder.tv_confirm.setOnClickListener(this);
    }

    /**
     * 视图点击事件
     *
     * @param v 视图实例
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss(dialog);
                break;
            case R.id.tv_confirm:
                // This stores the raw text, which may be empty, so a later refill of the field
                // shows the empty text rather than "0".
                price = holder.edit_price.getText().toString();
                // The text is not parsed or validated. A cleared field sends "0", while an entry
                // such as "12.5" is sent unchanged.
                callBack.execute(TextUtils.isEmpty(price) ? "0" : price);
                // The callback runs before dismissal, so it sees the dialog still open.
                dismiss(dialog);
                break;
            default:
                break;
        }
    }

    private class HouseViewHolder implements UnMixable {
        EditText edit_price;
        TextView tv_cancel;
        TextView tv_confirm;
    }
}
