/*
 * Shows a bottom sheet that asks for a design name. The handler returned by initDialogView puts
 * the caller's title into the header and prefills the name box with the caller's label. Confirm
 * passes the edited name to the callback and closes the sheet, while cancel only closes it.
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
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;
import com.jalreza.utils.StringUtils;

public class MJNewDesignDialog extends ActionSheetUtils implements
        View.OnClickListener {

    private Activity activity;
    private CallBack callBack;
    private HouseViewHolder holder;
    private String sTitle, sLabel;

    /**
     * title becomes the header text and label is the initial text of the name box; both are
     * applied only when the view handler runs.
     */
    public MJNewDesignDialog(CallBack<String> callBack, String title, String label) {
        this.callBack = callBack;
        sTitle = title;
        sLabel = label;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newdesign_cancel:
                dismiss(dialog);
                break;
            case R.id.newdesign_confirm:
                // Sends whatever the box holds at tap time, possibly the unchanged label. The
                // callback must be non-null, since it is called without a check.
                callBack.execute(StringUtils.getString(holder.edt_designName));
                dismiss(dialog);
                break;
        }
    }

    @Override
    protected ViewInitHandler initDialogView(Activity activity, final Dialog dialog, final View layout) {
        this.activity = activity;
        // view初始化
        ViewInitHandler viewInitHandler = new ViewInitHandler() {
            @Override
            public void execute() {
                // 初始化Holder
                holder = new HouseViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                // Runs after viewInject, so the holder's views are bound before their text is set.
                holder.design_title.setText(sTitle);
                holder.edt_designName.setText(sLabel);
                setUpListener();
            }
        };
        return viewInitHandler;
    }

    private void setUpListener() {
        holder.newdesign_cancel.setOnClickListener(this);
        holder.newdesign_confirm.setOnClickListener(this);
    }

    private class HouseViewHolder implements UnMixable {
        TextView newdesign_cancel, newdesign_confirm, design_title;
        EditText edt_designName;
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_newdesign_dialog;
    }
}
