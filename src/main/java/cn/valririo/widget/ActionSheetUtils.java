/*
 * Base class for dialogs that slide up from the bottom of the screen. createAndShowDialog builds a
 * dialog once, caches it in the public dialog field and shows it. createDialog inflates the
 * subclass layout, lets the subclass's ViewInitHandler wire up the views, anchors the window to
 * the bottom edge and sets the layout as the content. show and dismiss do nothing when given null,
 * and they print rather than throw any exception raised while showing or closing.
 */
package cn.valririo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalreza.homedraw.R;

/**
 * 仿iOS ActionSheet
 * 基于此类,可以方便地定制很多类似ActionSheet的底部列表效果
 *
 */
public abstract class ActionSheetUtils {
    
    public Dialog dialog;
    
    /**
     * 创建并显示Dialog
     * @return
     */
    public final Dialog createAndShowDialog(Activity activity) {
        // After the first call, the cached dialog is reused, so the activity and views from that
        // first creation stay in effect.
        if (dialog == null) {
            dialog = createDialog(activity);
        }
        show(dialog);
        return dialog;
    }
    
    /**
     * 创建Dialog
     * @return
     */
    public final Dialog createDialog(Activity activity) {
        // Each call builds a new dialog and does not touch the cached field; only
        // createAndShowDialog stores the result there.
        Dialog dialog = new Dialog(activity, R.style.ActionSheet);
        LayoutInflater layoutInflater = 
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(geDialogLayout(), null);
        
        ViewInitHandler initHandler = initDialogView(activity, dialog, layout);
        // The layout gets a minimum width of 10000 px so it stretches to the full window width.
        // The handler then fills in the views, the window is placed, and only then is the layout
        // set as the content.
        return initActionSheetLayout(dialog, layout, initHandler);
    }
    
    /**
     * 生成初始化好的ActionSheet布局
     * 
     * @param dialog
     * @param layout
     * @return
     */
    private Dialog initActionSheetLayout(Dialog dialog, View layout, ViewInitHandler handler) {
        // 让布局撑满屏幕宽度
        layout.setMinimumWidth(10000);
        // 设置Dialog中View
        handler.execute();
        // 设置ActionSheet的位置、事件
        initActionSheetLocation(dialog);
        dialog.setContentView(layout);
        return dialog;
    }
    
    /**
     * 初始化ActionSheet位置、事件
     * @param dialog
     */
    public void initActionSheetLocation(Dialog dialog) {
        Window dialogWindow = dialog.getWindow(); // 得到窗口对象
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();// 获取窗口属性
        lp.x = 0; 
        // These offsets are set together with BOTTOM gravity, so the window sits at the bottom
        // edge rather than the centre.
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;  // 设置底部显示
        // Applies the changed parameters to the dialog's window.
        dialog.onWindowAttributesChanged(lp);  //再次更新属性
        dialog.setCanceledOnTouchOutside(true);
    }
    
    /**
     * 显示对话框
     * @param dialog
     */
    public void show(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // A dialog that is already showing is closed and then shown again, so repeated calls
            // do not stack.
            if (dialog.isShowing()) {
                dismiss(dialog);
            }
            dialog.show();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 关闭对话框
     * @param dialog
     */
    public void dismiss(Dialog dialog) {
        // Returns early for null or hidden dialogs, so a second dismiss does nothing.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 获取ActionSheet布局
     * @return
     */
    protected abstract int geDialogLayout();
    
    /**
     * 初始化ActionSheet布局内的控件
     * @param activity
     * @param dialog
     * @param layout
     * @return
     */
    protected abstract ViewInitHandler initDialogView(Activity activity, 
            Dialog dialog, View layout);

    /**
     * 将初始化View的方法抽象出来
     *
     */
    public interface ViewInitHandler {
        /**
         * Runs once for each created dialog, before its content view is set.
         */
        public void execute();
    }
}
