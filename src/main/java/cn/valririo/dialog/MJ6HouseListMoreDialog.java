/*
 * Shows a bottom action sheet of house-list actions through the ActionSheetUtils base, which
 * supplies the layout id from geDialogLayout and runs the handler returned by initDialogView. That
 * handler injects the layout's views into a holder, shows either delete or cancel depending on
 * bShared, and wires every row to onClick. The close icon only dismisses; any other row passes the
 * original list view and the tapped row to the callback, then dismisses.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;

public class MJ6HouseListMoreDialog extends ActionSheetUtils implements
        View.OnClickListener {

    private Activity activity;
    private CallBack callBack;
    private DialogViewHolder holder;
    /**
     * True for a shared item: the sheet then offers cancel instead of delete, and exactly one of
     * the two is visible.
     */
    private boolean bShared;
    /**
     * The list view the sheet was opened for; it is passed back unchanged as the callback's first
     * argument.
     */
    private View mainView;

    public MJ6HouseListMoreDialog(CallBack callBack, View mainView, boolean bShared) {
        this.callBack = callBack;
        this.bShared = bShared;
        this.mainView = mainView;
    }

    /***
     * 初始化对话框视图
     */
    @Override
    protected ViewInitHandler initDialogView(Activity activity, final Dialog dialog, final View layout) {
        this.activity = activity;
        // view初始化
        ViewInitHandler viewInitHandler = new ViewInitHandler() {

            @Override
            public void execute() {
                // 初始化Holder
                holder = new DialogViewHolder();
                ViewUtils.getInstance().viewInject(layout, holder);
                // Runs inside execute, after viewInject has filled the holder; the holder fields
                // are null until then, so setUpListener must stay after the injection.
                if (bShared) {
                    holder.delete.setVisibility(View.GONE);
                    holder.cancel.setVisibility(View.VISIBLE);
                } else {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.cancel.setVisibility(View.GONE);
                }
                setUpListener();
            }
        };
        return viewInitHandler;
    }

    @Override
    public void initActionSheetLocation(Dialog dialog) {
        Window window = dialog.getWindow();
        // Only the window animation is set here.
        window.setWindowAnimations(R.style.myDialogAnim);
    }

    private void setUpListener() {
        holder.video_close.setOnClickListener(this);
        holder.sync.setOnClickListener(this);
        holder.synergy.setOnClickListener(this);
        holder.shared.setOnClickListener(this);
        holder.edite.setOnClickListener(this);
        holder.copy.setOnClickListener(this);
        holder.delete.setOnClickListener(this);
        holder.cancel.setOnClickListener(this);
        holder.models.setOnClickListener(this);
        holder.drawings.setOnClickListener(this);
        holder.area_list.setOnClickListener(this);
        holder.photo_scene.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_close:
                dismiss(dialog);
                break;
            default:
                // Every row except video_close, including delete and cancel, reaches this branch;
                // a null callback just skips the call, and the sheet still closes.
                if (callBack != null)
                    callBack.execute(mainView, v);
                dismiss(dialog);
                break;
        }
    }

    /**
     * Its field names are the targets for ViewUtils.viewInject, so renaming a field changes which
     * view gets bound to it.
     */
    private class DialogViewHolder implements UnMixable {
        ImageView video_close;
        LinearLayout synergy, shared, sync, edite, copy, delete, cancel, models,
                drawings, area_list, photo_scene;
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.mj6_house_list_more_dialog;
    }

}
