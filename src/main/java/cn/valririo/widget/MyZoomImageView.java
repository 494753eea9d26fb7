/*
 * Shows a drawable through a single transform matrix that pinch, drag and double-tap all edit in
 * place. fitImage rebuilds the matrix from scratch and records mBaseScale, the scale at which the
 * whole image just fits; zoom limits are then measured relative to that value. Every pinch or
 * scroll first posts its change onto mMatrix, then runs fixBounds to pull the image back into the
 * content area, then pushes the result with setImageMatrix. fitImage runs again whenever the
 * drawable or the view size changes, so any earlier zoom is discarded at those points.
 */
package cn.valririo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：初始按控件大小居中完整显示，双指缩放（最大 4 倍），放大后可拖动，双击在原始大小与 2 倍间切换。
 */
public class MyZoomImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The only transform state: zoom, scroll and fixBounds all post onto it, and nothing reaches
     * the screen until setImageMatrix is called with it.
     */
    private Matrix mMatrix = new Matrix();
    private float mBaseScale = 1f;// 完整显示时的缩放
    /**
     * Scratch buffer reused by getCurrentScale, so reading the scale allocates nothing.
     */
    private float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public MyZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public MyZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX scale type is required, or ImageView ignores setImageMatrix; this goes through
        // super so any setScaleType override on this class is bypassed.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report scrolls and
                // double taps for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distance is the previous position minus the current one, so it is negated to
                // move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float relative = getCurrentScale() / mBaseScale;
                // The 1.01 margin absorbs float drift after zooming back to the fit. For example,
                // with base 0.5 and current 0.5 the ratio is 1.0, so the image zooms in 2x around
                // the tap; at 1.0 it is 2.0, so it resets to the fit.
                if (relative > 1.01f) {
                    fitImage();
                } else {
                    zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * 居中完整显示图片
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // The mMatrix check covers calls made from the ImageView constructor, which run before
        // this class's field initializers have assigned mMatrix.
        if (drawable == null || mMatrix == null)
            return;
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        int imgW = drawable.getIntrinsicWidth();
        int imgH = drawable.getIntrinsicHeight();
        // Before the first layout the width and height are 0, so this returns early; onSizeChanged
        // calls it again once the size is known.
        if (viewW <= 0 || viewH <= 0 || imgW <= 0 || imgH <= 0)
            return;
        // Fit scale is the smaller of the two ratios. For example, a 1080x1920 area and a
        // 2000x1000 image give min(0.54, 1.92) = 0.54; the scaled height is 540, so the image is
        // shifted down by (1920-540)/2 = 690.
        mBaseScale = Math.min((float) viewW / imgW, (float) viewH / imgH);
        mMatrix.reset();
        mMatrix.postScale(mBaseScale, mBaseScale);
        mMatrix.postTranslate((viewW - imgW * mBaseScale) / 2f, (viewH - imgH * mBaseScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private float getCurrentScale() {
        mMatrix.getValues(mValues);
        // Only uniform scales and translations are ever posted, so MSCALE_X alone gives the
        // current zoom.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 以 (focusX, focusY) 为中心缩放，限制在完整显示到 MAX_SCALE 倍之间
     */
    private void zoom(float factor, float focusX, float focusY) {
        if (getDrawable() == null)
            return;
        float current = getCurrentScale();
        float target = current * factor;
        // The factor is rewritten so that the new scale lands exactly on the bound. For example,
        // with base 0.5 (so max 2.0), current 1.8 and factor 1.5, the target 2.7 is too large, and
        // the factor becomes 2.0/1.8.
        float min = mBaseScale, max = mBaseScale * MAX_SCALE;
        if (target < min)
            factor = min / current;
        else if (target > max)
            factor = max / current;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixBounds();
        setImageMatrix(mMatrix);
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空白
     */
    private void fixBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        // Mapping the intrinsic bounds through the matrix gives where the image is currently drawn
        // inside the content area.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0, dy = 0;
        // On an axis where the image is narrower than the view, it is centered. Where it is wider,
        // only an edge gap is closed, so it can never be dragged away from the border. For
        // example, with view 1000, image 1500 and left 80, dx = -80.
        if (rect.width() <= viewW)
            dx = (viewW - rect.width()) / 2f - rect.left;
        else if (rect.left > 0)
            dx = -rect.left;
        else if (rect.right < viewW)
            dx = viewW - rect.right;
        if (rect.height() <= viewH)
            dy = (viewH - rect.height()) / 2f - rect.top;
        else if (rect.top > 0)
            dy = -rect.top;
        else if (rect.bottom < viewH)
            dy = viewH - rect.bottom;
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null)
            return super.onTouchEvent(event);
        // The scale detector sees every event. The gesture detector is skipped during a pinch so
        // that two fingers do not also pan or double-tap.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress())
            mGestureDetector.onTouchEvent(event);
        // 放大后拖动时不让外层（如 ViewPager）拦截
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(getCurrentScale() > mBaseScale * 1.01f);
        // Always consumes the stream once a drawable is set, so the detectors receive the moves
        // and ups that follow.
        return true;
    }
}
