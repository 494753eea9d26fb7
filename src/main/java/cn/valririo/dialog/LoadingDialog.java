/*
 * Small modal loading dialog under a transparent style. The constructor inflates the loading
 * layout, keeps its progress bar and message view, and sets the dialog_view container as content
 * at 100 by 100 dp. setMessage changes the text afterwards.
 */
package cn.valririo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valririo.common.Utils;

import com.jalreza.homedraw.R;

/**
 *
 * 自定义加载对话框
 *
 */
public class LoadingDialog extends Dialog {
    private  TextView tv_msg;
    private  ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context, R.style.transparent_dialog);
        createLoadingDialog(context);
    }

    public  void  createLoadingDialog(Context context){
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_Circle);
        tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        // Touches outside don't close it, while back-key cancelling stays at the Dialog default.
        setCanceledOnTouchOutside(false);
        // Utils.dip2px converts the size from density-independent pixels, so the box is 100 dp
        // square on every screen density.
        setContentView(layout,new LinearLayout.LayoutParams(Utils.dip2px(context,100f),Utils.dip2px(context, 100f)));
    }
    public  void  setMessage(String msg){
        tv_msg.setText(msg);
    }
}
