/*
 * Builds a bottom-anchored share dialog with five clickable views and forwards every click to a
 * caller-supplied handler. The constructor runs initDialog and then initView, so the Dialog exists
 * before its views are looked up. Each click goes to ResultHandler with the clicked view and then
 * closes the dialog. The handler must therefore tell the share targets apart by view id. show()
 * opens the dialog and swallows any exception it throws.
 */
package cn.valririo.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreza.homedraw.R;

/**
 * Description: 自定义分享Dialog
 */
public class CustomShareDialog implements View.OnClickListener {

    private Context context;
    private Dialog shareDialog;

    private TextView txt_wechat;
    private ImageView img_wechat;
    private TextView txt_wxcircle;
    private ImageView img_wxcircle;
    private TextView txt_close;

    private ResultHandler handler;
    private boolean isSystemAlert;

    public CustomShareDialog(Context context, ResultHandler handler) {
        // Delegates with isSystemAlert set to false.
        this(context, false, handler);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public CustomShareDialog(Context context, boolean isSystemAlert, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.isSystemAlert = isSystemAlert;
        // initView reads shareDialog, so initDialog has to run first.
        initDialog();
        initView();
    }

    private void initDialog() {
        if (shareDialog == null) {
            shareDialog = new Dialog(context, R.style.DateDialog);
            // Window features must be requested before setContentView, so this order is required.
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shareDialog.setContentView(R.layout.custom_share_dialog);
            Window dialogWindow = shareDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);

            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(d);
            WindowManager.LayoutParams wl = dialogWindow.getAttributes();
            // The dialog is stretched to the full display width in pixels. On a display 1080
            // pixels wide, wl.width becomes 1080.
            wl.width = d.widthPixels;
            dialogWindow.setAttributes(wl);
        }
    }

    private void initView() {
        txt_wechat = (TextView) shareDialog.findViewById(R.id.txt_wechat);
        img_wechat = (ImageView) shareDialog.findViewById(R.id.img_wechat);
        txt_wxcircle = (TextView) shareDialog.findViewById(R.id.txt_wxcircle);
        img_wxcircle = (ImageView) shareDialog.findViewById(R.id.img_wxcircle);
        txt_close = (TextView) shareDialog.findViewById(R.id.txt_close);

        txt_wechat.setOnClickListener(this);
        img_wechat.setOnClickListener(this);
        txt_wxcircle.setOnClickListener(this);
        img_wxcircle.setOnClickListener(this);
        txt_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A null handler is allowed; the click then only closes the dialog.
        if (handler != null)
            handler.handle(view);
        // The dialog closes on any click, including the close view, after the handler returns.
        shareDialog.dismiss();
    }

    public void show() {
        try {
            // Exceptions from show() are printed and not rethrown, so the caller cannot tell
            // whether the dialog appeared.
            shareDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ResultHandler {
        void handle(View view);
    }
}
