/*
 * Prompts the user to open or renew a membership, showing a hint text chosen by setHint, and calls
 * the callback when the open button is tapped. setHint may be called before or after the view
 * exists: it always stores the value, and applies it at once only if holder is already set.
 * Otherwise the init handler applies the stored value. The close control dismisses without calling
 * back.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;

public class JiaBuySuperVIPDialog extends ActionSheetUtils implements View.OnClickListener {

    private DialogViewHolder holder;
    private CallBack callBack;
    private Activity activity;

    public JiaBuySuperVIPDialog(CallBack callBack) {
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
                // Runs once the holder exists. A stored hint of 0 shows the renewal text, any
                // positive value shows the opening text, and the default -1 keeps the layout's own
                // text.
                if (_hint >= 0) if (_hint == 0) {
                    holder.txt_hint.setText(oldVipToLastVipTxt);
                } else {
                    holder.txt_hint.setText(openVipTxt);
                }
            }
        };
    }

    @Override
    public void initActionSheetLocation(Dialog dialog) {
        // 设置Dialog 动画
        dialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
    }

    /**
     * 提示类型
     * 0 显示续费提示
     * 其他非负值 显示开通会员提示
     * 负值 未设置，保留布局中的文字
     */
    private int _hint = -1;
    private String oldVipToLastVipTxt = "请续费开通获客功能";
    private String openVipTxt = "请开通美家会员获取更多功能权限";

    /**
     * Unlike the init path, a negative value is not skipped here: once holder exists, any hint
     * other than 0, including -1, shows the opening text.
     */
    public void setHint(int hint) {
        this._hint = hint;
        if (holder != null) {
            if (hint == 0) {
                holder.txt_hint.setText(oldVipToLastVipTxt);
            } else {
                holder.txt_hint.setText(openVipTxt);
            }
        }
    }

    /**
     * 设置监听器
     */
    private void setUpListener() {
        holder.btn_dredge.setOnClickListener(this);
        holder.img_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dredge:  // 开通
                // The callback is called with no arguments, then the dialog closes.
                callBack.execute();
                dismiss(dialog);
                break;
            case R.id.img_close:
                dismiss(dialog);
                break;
        }
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_buy_super_vip_dialog;
    }

    private class DialogViewHolder implements UnMixable {
        ImageView img_close;
        Button btn_dredge;
        TextView txt_hint;
    }
}
