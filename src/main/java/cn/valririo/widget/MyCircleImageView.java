/*
 * Draws the image through a circular clip: onSizeChanged builds the circle once per size and
 * onDraw clips to it around the ImageView drawing.
 */
package cn.valririo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按 centerCrop 铺满后裁成内切圆。
 */
public class MyCircleImageView extends ImageView {
    private Path mClipPath = new Path();

    public MyCircleImageView(Context context) {
        super(context);
        init();
    }

    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        float contentW = w - getPaddingLeft() - getPaddingRight();
        float contentH = h - getPaddingTop() - getPaddingBottom();
        // The circle touches the shorter side of the padded area; a 100x80 view without padding
        // gets radius 40 centred at (50, 40).
        float radius = Math.min(contentW, contentH) / 2f;
        mClipPath.addCircle(getPaddingLeft() + contentW / 2f, getPaddingTop() + contentH / 2f, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.clipPath(mClipPath);
        // Restoring to the saved count removes the clip after this view's own drawing.
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
