/*
 * Draws a rounded track and a round thumb, both positioned and colored from mFraction, which runs
 * from 0 (off) to 1 (on). isOn holds the logical state and changes at once. setState also moves
 * mFraction at once; toggleSwitch animates mFraction toward the new state over 200 ms. A click
 * either asks the listener which way to go or toggles directly, as described below.
 */
package cn.valririo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.valririo.common.Utils;

/**
 * 开关：点击时若设置了 OnStateChangedListener，由监听器决定是否切换（在回调中调用 toggleSwitch）；
 * 未设置时直接切换。setState 立即改变状态，toggleSwitch 带动画。
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    private static final int COLOR_ON = Color.parseColor("#2D8CF0");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");

    /**
     * toggleSwitch sets this before its animation runs, so a second click during the animation
     * already sees the new state.
     */
    private boolean isOn = false;
    private float mFraction = 0f;// 0 为关，1 为开，动画中间值
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private ValueAnimator mAnimator;
    private OnStateChangedListener mListener;

    public SwitchView(Context context) {
        super(context);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told the requested direction, and nothing changes here; the
                // state changes only if the listener calls toggleSwitch or setState.
                if (mListener != null) {
                    if (isOn)
                        mListener.toggleToOff();
                    else
                        mListener.toggleToOn();
                } else {
                    toggleSwitch(!isOn);
                }
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * 立即设置状态，不回调
     */
    public void setState(boolean on) {
        // Cancelled first, so an animator still running cannot overwrite mFraction after it is
        // set.
        cancelAnimator();
        isOn = on;
        mFraction = on ? 1f : 0f;
        invalidate();
    }

    /**
     * 带动画切换到指定状态，不回调
     */
    public void toggleSwitch(boolean on) {
        isOn = on;
        cancelAnimator();
        // Starts from the current mFraction, so reversing mid-animation continues from where the
        // thumb is instead of jumping.
        mAnimator = ValueAnimator.ofFloat(mFraction, on ? 1f : 0f);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void cancelAnimator() {
        if (mAnimator != null)
            mAnimator.cancel();
        mAnimator = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 48x28 dp; resolveSize lets EXACTLY and AT_MOST specs from the parent
        // override that.
        int width = resolveSize(Utils.dip2px(getContext(), 48), widthMeasureSpec);
        int height = resolveSize(Utils.dip2px(getContext(), 28), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
            return;
        float left = getPaddingLeft(), top = getPaddingTop();
        // A radius of half the height gives fully round ends.
        float radius = height / 2f;

        // 轨道：颜色在关、开之间过渡
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mFraction));
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // 滑块
        float margin = Math.max(2f, height / 14f);
        float thumbRadius = radius - margin;
        // The thumb center travels width minus height. For example, with width 144 and height 84
        // it moves from left+42 to left+102.
        float cx = left + radius + (width - height) * mFraction;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
    }

    /**
     * Linear interpolation per channel; alpha is dropped, so the result is always opaque. A
     * fraction of 0.5 gives the midpoint of each channel.
     */
    private static int blend(int from, int to, float fraction) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.rgb(r, g, b);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running animator from continuing to update and invalidate the view after it is
        // detached.
        cancelAnimator();
        super.onDetachedFromWindow();
    }
}
