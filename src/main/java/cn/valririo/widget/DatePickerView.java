/*
 * Draws a vertical wheel of strings around the selected index, shifted by a drag offset, and turns
 * touch drags into index changes. onTouchEvent adds finger movement to mMoveLen, moveByOffset
 * turns each half item space of offset into a step of mCurrentSelected, and onDraw paints the
 * centre row plus neighbours at multiples of the item space. On release smoothToCenter animates
 * the offset back to zero and only then calls the listener; setSelected calls it at once. Both
 * paths share mAnimator, so stopAnimator runs before any code that rewrites mMoveLen and no
 * running animation overwrites it.
 */
package cn.valririo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：中间一行为选中项，上下拖动切换，松手后对齐到最近的一项并回调 onSelect。
 */
public class DatePickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected;// 选中项下标
    /**
     * Kept within half an item space of zero by moveByOffset; positive values draw every row lower
     * than its resting place.
     */
    private float mMoveLen = 0;// 当前偏移，向下拖为正
    /**
     * Y of the previous touch event, so each move adds only the delta since the last event.
     */
    private float mLastDownY;
    private boolean isLoop = true;// 是否循环滚动
    private boolean canScroll = true;

    private Paint mPaint;
    private float mMaxTextSize;
    private float mMinTextSize;
    private int mSelectedColor = Color.parseColor("#333333");
    private int mNormalColor = Color.parseColor("#999999");

    private ValueAnimator mAnimator;
    private onSelectListener mSelectListener;

    public DatePickerView(Context context) {
        super(context);
        init();
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 18sp for the centre row and 14sp for the farthest rows; drawText interpolates between
        // them.
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * 设置数据，选中第一项（不回调）
     */
    public void setData(List<String> data) {
        // Copied so later edits to the caller's list do not change what is drawn; null becomes an
        // empty list, which onDraw and onTouchEvent treat as nothing to show.
        mDataList = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
        mCurrentSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * 选中指定下标并回调，越界时不变
     */
    public void setSelected(int selected) {
        if (selected < 0 || selected >= mDataList.size())
            return;
        // Cancelled first so an animation in flight cannot write its offset back after the jump.
        stopAnimator();
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
        performSelect();
    }

    /**
     * 选中指定文字的项，找不到时不变
     */
    public void setSelected(String text) {
        if (text == null)
            return;
        int index = mDataList.indexOf(text);
        if (index >= 0)
            setSelected(index);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    private void performSelect() {
        // The size check keeps an empty list from throwing when the listener fires.
        if (mSelectListener != null && mCurrentSelected < mDataList.size())
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
    }

    /**
     * 相邻两项的间距
     */
    private float getItemSpace() {
        // Derived from the largest text size, e.g. 18sp at density 2 is 36px, giving a 79.2px step
        // between rows.
        return mMaxTextSize * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (mMaxTextSize * 4), widthMeasureSpec);
        int height = resolveSize((int) (getItemSpace() * 5), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mDataList.size();
        if (size == 0)
            return;
        float space = getItemSpace();
        // Rows needed to cover half the height, plus two so rows sliding in during a drag are
        // already drawn; a 400px view with a 79.2px space gives 2 + 2 = 4.
        int half = (int) (getHeight() / 2 / space) + 2;
        drawText(canvas, mDataList.get(mCurrentSelected), mMoveLen);
        for (int i = 1; i <= half; i++) {
            int up = mCurrentSelected - i;
            int down = mCurrentSelected + i;
            if (isLoop) {
                // 循环时其余各项上下分摊，同一项不画两次
                if (i <= (size - 1) / 2)
                    drawText(canvas, mDataList.get((up % size + size) % size), mMoveLen - space * i);
                if (i <= size / 2)
                    drawText(canvas, mDataList.get(down % size), mMoveLen + space * i);
            } else {
                if (up >= 0)
                    drawText(canvas, mDataList.get(up), mMoveLen - space * i);
                if (down < size)
                    drawText(canvas, mDataList.get(down), mMoveLen + space * i);
            }
        }
    }

    /**
     * offset 为该项相对中线的偏移，越远字越小越淡
     */
    private void drawText(Canvas canvas, String text, float offset) {
        float space = getItemSpace();
        // Shrink reaches its limit at 2.5 item spaces; one space away gives scale 0.4, so 18sp
        // becomes 16.4sp and alpha falls to about 183.
        float scale = Math.min(1f, Math.abs(offset) / (space * 2.5f));
        float textSize = mMaxTextSize - (mMaxTextSize - mMinTextSize) * scale;
        mPaint.setTextSize(textSize);
        // Highlight switches at half a space, the same threshold at which moveByOffset changes the
        // index.
        mPaint.setColor(Math.abs(offset) < space / 2 ? mSelectedColor : mNormalColor);
        // Must follow setColor, which also sets alpha from the color and would undo the fade.
        mPaint.setAlpha((int) (255 * (1f - scale * 0.7f)));
        float x = getWidth() / 2f;
        float y = getHeight() / 2f + offset;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // top is negative and bottom positive, so subtracting their mean centres the glyphs on y
        // instead of their baseline.
        float baseline = y - (fm.bottom + fm.top) / 2;
        canvas.drawText(text == null ? "" : text, x, baseline, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll || mDataList.size() == 0)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during the settle stops it where it is; the drag continues from that
                // partial offset without a callback.
                stopAnimator();
                mLastDownY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                moveByOffset();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                smoothToCenter();
                break;
        }
        return true;
    }

    /**
     * 拖过半个间距时切换选中项
     */
    private void moveByOffset() {
        float space = getItemSpace();
        int size = mDataList.size();
        // Dragging down past half a space brings the previous item to the centre; with a 100px
        // space an offset of 70 becomes index-1 and offset -30. The loops repeat for moves that
        // cross several rows.
        while (mMoveLen > space / 2) {
            // Without looping the first item is an end stop: the offset is pinned at half a space.
            if (!isLoop && mCurrentSelected == 0) {
                mMoveLen = space / 2;
                break;
            }
            // size is non-zero here because onTouchEvent returns early on an empty list.
            mCurrentSelected = (mCurrentSelected - 1 + size) % size;
            mMoveLen -= space;
        }
        while (mMoveLen < -space / 2) {
            if (!isLoop && mCurrentSelected == size - 1) {
                mMoveLen = -space / 2;
                break;
            }
            mCurrentSelected = (mCurrentSelected + 1) % size;
            mMoveLen += space;
        }
    }

    private void smoothToCenter() {
        stopAnimator();
        mAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() on a ValueAnimator also calls onAnimationEnd, so this flag keeps an
            // interrupted settle from reporting a selection.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached after every completed release, so the listener fires even when the index
                // did not change.
                if (!cancelled) {
                    mMoveLen = 0;
                    invalidate();
                    performSelect();
                }
            }
        });
        mAnimator.start();
    }

    private void stopAnimator() {
        if (mAnimator != null && mAnimator.isRunning())
            mAnimator.cancel();
        mAnimator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops updates from invalidating a view that has left the window.
        stopAnimator();
        super.onDetachedFromWindow();
    }
}
