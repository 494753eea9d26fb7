/*
 * Shows a bottom-sheet asking for the phone number to share a file with, prefilled from
 * SharedPreferences. initDialogView opens the preferences and returns a handler that binds the
 * views, fills the field or its hint, and sets the listeners. Confirm checks that the field is not
 * empty, passes its text to the callback and then closes the sheet. Cancel only closes it.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.util.GPValues;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;
import com.jalreza.utils.EmptyUtils;
import com.jalreza.utils.StringUtils;
import com.jalreza.utils.ToastUtil;

public class JiaShareFileDialog extends ActionSheetUtils implements View.OnClickListener {
    private DialogViewHolder holder;
    private SharedPreferences preferences;
    private Activity activity;
    private CallBack callBack;
    
    public JiaShareFileDialog(CallBack<String> callBack) {
        this.callBack = callBack;
    }
    
    @Override
    protected ViewInitHandler initDialogView(final Activity activity, Dialog dialog, final View layout) {
        this.activity = activity;
        // Mode 0 is Context.MODE_PRIVATE. The same GPValues.JIA_PHONE name serves as both the file
        // name and the key read below.
        preferences = this.activity.getSharedPreferences(GPValues.JIA_PHONE, 0);
        return new ViewInitHandler() {
            
            @Override
            public void execute() {
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                String str = JiaShareFileDialog.this.activity.getResources().getString(R.string.jia_sharefile_hint);
                // The hint text is the default, so with no stored number phone equals the hint and
                // the hint branch runs.
                String phone = preferences.getString(GPValues.JIA_PHONE, str);
                // contains, not equals, is used, so a stored value that includes the hint text is
                // also treated as no number.
                if (phone.contains(str)) {
                    holder.edt_shareaccount.setHint(str);
                } else {
                    holder.edt_shareaccount.setText(phone);
                }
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
        return R.layout.jia_sharefile_dialog;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            dismiss(dialog);
            break;
        case R.id.tv_confirm:
            // The sheet stays open when the field is empty, so the user can correct it. It also
            // stays open when no callback was given; only cancel closes it then.
            if (!hasError() && callBack != null) {
                callBack.execute(StringUtils.getString(holder.edt_shareaccount));
                dismiss(dialog);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Returns true after a toast when the text read through StringUtils.getString is empty to
     * EmptyUtils. Only emptiness is checked, not the phone number format.
     */
    private boolean hasError() {
        if (EmptyUtils.isEmpty(StringUtils.getString(holder.edt_shareaccount))) {
            ToastUtil.showMessage("请填写手机号");
            return true;
        }
        return false;
    }
    
    private class DialogViewHolder implements UnMixable {
        TextView tv_cancel;
        EditText edt_shareaccount;
        View view_outside;
        TextView tv_confirm;
    }
}
