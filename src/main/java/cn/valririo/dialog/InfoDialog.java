/*
 * Builds in code a dialog with an optional title, a scrolling message and one dismiss button, then
 * reuses those views for every show call. The constructor lays everything out once and sizes the
 * window. show(title, info) only swaps the texts and the title's visibility before displaying.
 * Tapping the button or outside the dialog dismisses it.
 */
package cn.valririo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valririo.common.Utils;

import com.jalreza.homedraw.R;

/**
 * 说明信息对话框：标题、可滚动的说明文字和“知道了”按钮，可反复 show 不同内容。
 */
public class InfoDialog extends Dialog {
    private TextView txt_title;
    private TextView txt_info;

    public InfoDialog(Context context) {
        super(context, R.style.alert_dialog);
        initView(context);
    }

    private void initView(Context context) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels, for example 32 px at density 2.0; it is used for every padded
        // edge.
        int padding = Utils.dip2px(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.jia_white));

        txt_title = new TextView(context);
        txt_title.setTextSize(17);
        txt_title.setTextColor(context.getResources().getColor(R.color.jia_grey_0));
        txt_title.setGravity(Gravity.CENTER);
        // The bottom padding is 0 because the message's own top padding already separates the two.
        txt_title.setPadding(padding, padding, padding, 0);
        root.addView(txt_title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 说明文字过长时在对话框内滚动，最高半屏
        final int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        ScrollView scrollView = new ScrollView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Replaces the height the parent offers with AT_MOST maxHeight. On a 1920 px tall
                // screen the message area grows with its text up to 960 px, then scrolls.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            }
        };
        txt_info = new TextView(context);
        txt_info.setTextSize(15);
        txt_info.setTextColor(context.getResources().getColor(R.color.jia_grey_0));
        // Adds 4 dp between lines on top of the font's own line height, with a multiplier of 1.
        txt_info.setLineSpacing(Utils.dip2px(context, 4), 1f);
        txt_info.setPadding(padding, padding, padding, padding);
        scrollView.addView(txt_info, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(context.getResources().getColor(R.color.color_line));
        // The divider is exactly 1 pixel, not 1 dp.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TextView txt_confirm = new TextView(context);
        txt_confirm.setText("知道了");
        txt_confirm.setTextSize(16);
        txt_confirm.setTextColor(context.getResources().getColor(R.color.home_bottom_text_active_color));
        txt_confirm.setGravity(Gravity.CENTER);
        // The button row is 48 dp high, with its text centred.
        root.addView(txt_confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 48)));
        txt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(root);
        setCanceledOnTouchOutside(true);
        // 宽度为屏宽的 85%
        Window window = getWindow();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width is set; a 1080 px wide screen gives a 918 px dialog.
        params.width = (int) (dm.widthPixels * 0.85f);
        window.setAttributes(params);
    }

    /**
     * 显示标题和说明文字
     */
    public void show(String title, String info) {
        txt_title.setText(TextUtils.isEmpty(title) ? "" : title);
        // A null or empty title hides the title row, so no blank band appears above the message.
        txt_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // A null message shows as blank instead of the text "null".
        txt_info.setText(info == null ? "" : info);
        try {
            // Any exception from show() is printed and swallowed, so callers never see a failure.
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
