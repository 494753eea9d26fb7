/*
 * A full-width share dialog anchored to the bottom of the screen, offering two share targets plus
 * a close action. Each target can be tapped on its text or its icon. The constructor builds the
 * dialog and wires every click once, and show only displays it. A tap on a target passes the
 * tapped view to the handler, so the caller tells the targets apart by view id, and then the
 * dialog closes.
 */
package cn.valririo.widget;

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

public class CustomShareDialog {
    private Context context;
    private Dialog shareDialog;
    private boolean isSystemAlert;
    private ResultHandler handler;

    /**
     * Receives the tapped view itself, either the text or the icon of a target.
     */
    public interface ResultHandler {
        void handle(View view);
    }

    private TextView txt_wechat,txt_wxcircle,txt_close;
    private ImageView img_wechat,img_wxcircle;

    public CustomShareDialog(Context context, ResultHandler handler) {
       this(context,false,handler);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public CustomShareDialog(Context context, boolean isSystemAlert, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.isSystemAlert = isSystemAlert;

        //初始化Dialog
        initDialog();

        initView();
    }

    private void initDialog() {
        if (shareDialog == null)
        {
            // requestWindowFeature has to come before setContentView; the dialog throws if the
            // order is reversed.
            shareDialog = new Dialog(context, R.style.DateDialog);
            //无标题
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置Dialog内容为自定义布局
            shareDialog.setContentView(R.layout.custom_share_dialog);
            //设置Dialog大小、位置
            Window window = shareDialog.getWindow();
            // The window is pinned to the bottom and its width set to the display's pixel width,
            // so the sheet spans the whole screen.
            window.setGravity(Gravity.BOTTOM);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = dm.widthPixels;
            window.setAttributes(params);
        }
    }

    private void initView()
    {
        // These lookups rely on initDialog having already set the content layout, which is why the
        // constructor calls initDialog first.
        txt_wechat = (TextView) shareDialog.findViewById(R.id.txt_wechat);
        img_wechat = (ImageView) shareDialog.findViewById(R.id.img_wechat);
        txt_wxcircle = (TextView) shareDialog.findViewById(R.id.txt_wxcircle);
        img_wxcircle = (ImageView) shareDialog.findViewById(R.id.img_wxcircle);
        txt_close = (TextView) shareDialog.findViewById(R.id.txt_close);

        txt_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no handler, the tap still closes the dialog.
                if (handler != null)
                {
                    handler.handle(v);
                }
                shareDialog.dismiss();
            }
        });
        img_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (handler != null)
                {
                    handler.handle(v);
                }
                shareDialog.dismiss();
            }
        });
        txt_wxcircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (handler != null)
                {
                    handler.handle(v);
                }
                shareDialog.dismiss();
            }
        });
        img_wxcircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (handler != null)
                {
                    handler.handle(v);
                }
                shareDialog.dismiss();
            }
        });
        // Close only dismisses and never calls the handler.
        txt_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

    }

    /**
     * 显示对话框
     */
    public void show()
    {
        // An exception from show is printed instead of propagating to the caller.
        try {
            shareDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
