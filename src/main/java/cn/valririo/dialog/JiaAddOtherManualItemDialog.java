/*
 * Collects a custom line item (name, total price, amount and unit) from four text fields and hands
 * it to the callback as an UpdateManualBean. The init handler binds the holder views and registers
 * this class as the click listener for the confirm and close controls. onClick then either
 * validates and submits, or simply dismisses. Validation in hasError runs before any bean is
 * built, so a bean reaches the callback only when all four fields are non-empty.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.valririo.bean.UpdateManualBean;
import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

/**
 * 添加其他手动填写的项目
 */
public class JiaAddOtherManualItemDialog extends ActionSheetUtils implements View.OnClickListener {
    private DialogViewHolder holder;
    private Activity activity;
    /**
     * Declared without a type argument, so execute receives the bean as a plain object, even
     * though the constructor only accepts a CallBack<UpdateManualBean>.
     */
    private CallBack callBack;

    public JiaAddOtherManualItemDialog(CallBack<UpdateManualBean> callBack) {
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
        holder.btn_confirm.setOnClickListener(this);
        holder.img_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:  // 确认
                // With a validation error the toast from hasError is shown and the dialog stays
                // open. With a null callback the tap does nothing and the dialog also stays open.
                if (!hasError() && callBack != null) {
                    UpdateManualBean bean = new UpdateManualBean();
                    // Items built here are always flagged to join the calculation, and each of the
                    // four strings is trimmed before being stored.
                    bean.joinCalculate = true;
                    bean.totalPrice = holder.edit_price.getText().toString().trim();
                    bean.name = holder.edit_name.getText().toString().trim();
                    bean.amount = holder.edit_num.getText().toString().trim();
                    bean.units = holder.edit_unit.getText().toString().trim();
                    callBack.execute(bean);
                    dismiss(dialog);
                }
                break;
            case R.id.img_close:
                // Close dismisses without calling the callback, so the caller gets no signal that
                // the entry was abandoned.
                dismiss(dialog);
                break;
        }
    }

    /**
     * Checks name, price, amount and unit in that order and stops at the first empty one, toasting
     * that field's hint text. For example, with the name filled and the price blank, only the
     * price hint appears. Each field needs a hint in the layout, since getHint().toString() is
     * called on it.
     */
    private boolean hasError() {
        if (TextUtils.isEmpty(StringUtils.getString(holder.edit_name))) {
            ToastUtil.showMessage(holder.edit_name.getHint().toString());
            return true;
        } else if (TextUtils.isEmpty(StringUtils.getString(holder.edit_price))) {
            ToastUtil.showMessage(holder.edit_price.getHint().toString());
            return true;
        } else if (TextUtils.isEmpty(StringUtils.getString(holder.edit_num))) {
            ToastUtil.showMessage(holder.edit_num.getHint().toString());
            return true;
        } else if (TextUtils.isEmpty(StringUtils.getString(holder.edit_unit))) {
            ToastUtil.showMessage(holder.edit_unit.getHint().toString());
            return true;
        }
        return false;
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_add_other_manual_item_dialog;
    }

    private class DialogViewHolder implements UnMixable {
        ImageView img_close;
        EditText edit_name;
        EditText edit_price;
        EditText edit_num;
        EditText edit_unit;
        Button btn_confirm;
    }
}
