/*
 * Shows a startup popup made of a tappable image and a close control, and reports taps through the
 * callback. setImage loads a bitmap from a file path, scales it to four fifths of the screen width
 * while keeping its aspect ratio, and sets it on the image view. Because it writes to holder,
 * setImage must be called after the init handler has injected the views. The canClose flag decides
 * whether the close control responds at all.
 */
package cn.valririo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valririo.common.CallBack;
import cn.valririo.common.UnMixable;
import cn.valririo.common.ViewUtils;
import cn.valririo.widget.ActionSheetUtils;

import com.jalreza.homedraw.R;
import com.jalreza.utils.CommonUtil;

/**
 * 启动弹窗
 */
public class JiaLaunchWindowDialog extends ActionSheetUtils implements View.OnClickListener {
    private Activity activity;
    private DialogViewHolder holder;
    private CallBack callBack;
    private String content;
    private boolean show;
    /**
     * When false, taps on the close control are ignored, so the popup can only be left through the
     * image tap.
     */
    private boolean canClose = true;

    public JiaLaunchWindowDialog(CallBack callBack, String content, boolean show, boolean canClose) {
        this.callBack = callBack;
        this.content = content;
        this.show = show;
        this.canClose = canClose;
    }

    public JiaLaunchWindowDialog(CallBack callBack, boolean canClose) {
        this.callBack = callBack;
        this.canClose = canClose;
    }

    /**
     * 设置弹窗图片，按屏幕宽度的 4/5 等比缩放
     *
     * @param path 图片路径
     */
    public void setImage(Context context, final String path) {
        // The returned bitmap is read right away for its size, so path must name an image that
        // getBitmapFromPath can load.
        Bitmap bitmap = CommonUtil.getBitmapFromPath(path);
        Bitmap newBitmap;    // 新缩放后的图片
        Matrix matrix;      // 矩阵（工具类）

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 目标宽度为屏幕宽度的 4/5
        float targetWidth = dm.widthPixels * 4 / 5;
        matrix = new Matrix();
        // 按照计算的比例缩放bitmap
        matrix.postScale(targetWidth / bitmapWidth, (float) bitmapHeight / bitmapWidth * targetWidth / bitmapHeight);
        // The true flag turns on filtering for the scaled copy built from the full source bitmap.
        newBitmap = Bitmap.createBitmap(bitmap,
                0, 0,
                bitmapWidth, bitmapHeight, matrix, true);
        holder.video_play.setImageBitmap(newBitmap);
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
        holder.video_close.setOnClickListener(this);
        holder.video_play.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_close:
                // With canClose true, the dialog closes first and the callback receives 1, which
                // distinguishes this path from the image tap's no-argument call.
                if (canClose) {
                    dismiss(dialog);
                    if (callBack != null)
                        callBack.execute(1);
                }
                break;
            case R.id.video_play:
                // Image taps fire the callback (when one is set) and close the dialog, regardless
                // of canClose.
                if (callBack != null)
                    callBack.execute();
                dismiss(dialog);
                break;
        }
    }

    @Override
    protected int geDialogLayout() {
        return R.layout.jia_launch_window_dialog;
    }

    private class DialogViewHolder implements UnMixable {

        ImageView video_close;
        ImageView video_play;
        LinearLayout launch_window_continer;
    }
}
