/*
 * Vertical pair of a percentage label above a SeekBar fixed to the range 0–100. setValue updates
 * both, then moveIndicator shifts the label horizontally so it sits over the thumb. moveIndicator
 * needs laid-out widths, so it runs both after each layout and on a post after every value change.
 */
package cn.valririo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.valririo.common.Utils;

import com.jalreza.homedraw.R;

/**
 * 带百分比提示的进度条（0-100）：提示文字跟随滑块显示在进度条上方，只能由 setValue 改变，不能拖动。
 */
public class SeekBarIndicated extends LinearLayout {
    private TextView txt_indicator;
    private SeekBar seek_bar;

    public SeekBarIndicated(Context context) {
        super(context);
        initView(context);
    }

    public SeekBarIndicated(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        txt_indicator = new TextView(context);
        txt_indicator.setTextSize(14);
        txt_indicator.setTextColor(getResources().getColor(R.color.home_bottom_text_active_color));
        txt_indicator.setGravity(Gravity.CENTER);
        addView(txt_indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        seek_bar = new SeekBar(context);
        seek_bar.setMax(100);
        // This padding insets the track at both ends, and moveIndicator subtracts it to find where
        // the thumb is.
        int padding = Utils.dip2px(context, 16);
        seek_bar.setPadding(padding, 0, padding, 0);
        seek_bar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch here means the SeekBar's own handler never runs, so
                // progress changes only through setValue.
                return true;// 只显示进度，不可拖动
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Utils.dip2px(context, 4);
        addView(seek_bar, params);
        // Starts the label at "0%", so it is never blank before the first real value arrives.
        setValue(0);
    }

    /**
     * 设置进度（超出 0-100 时取边界）
     */
    public void setValue(int value) {
        // For example, 150 shows as 100% and -5 shows as 0%.
        int progress = Math.max(0, Math.min(100, value));
        seek_bar.setProgress(progress);
        txt_indicator.setText(progress + "%");
        // Posted because the widths may still be 0 when this is called, for example from initView;
        // onLayout covers later layout passes.
        post(new Runnable() {
            @Override
            public void run() {
                moveIndicator();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        moveIndicator();
    }

    /**
     * 把提示文字移到滑块正上方，不超出左右边界
     */
    private void moveIndicator() {
        int trackWidth = seek_bar.getWidth() - seek_bar.getPaddingLeft() - seek_bar.getPaddingRight();
        // Before layout the track width is 0, so the label is left where it is.
        if (trackWidth <= 0)
            return;
        // Thumb center in this layout's coordinates. For example, with seek bar left 0, width 400
        // and 48px padding, the track is 304; at 25% progress the thumb is at 48 + 76 = 124.
        float thumbX = seek_bar.getLeft() + seek_bar.getPaddingLeft() + trackWidth * seek_bar.getProgress() / (float) seek_bar.getMax();
        float x = thumbX - txt_indicator.getWidth() / 2f;
        // Clamped to 0..(width - label width), so the label never extends past either side.
        x = Math.max(0, Math.min(getWidth() - txt_indicator.getWidth(), x));
        // The translation is relative to the label's laid-out left, so its layout position is left
        // unchanged.
        txt_indicator.setTranslationX(x - txt_indicator.getLeft());
    }
}
