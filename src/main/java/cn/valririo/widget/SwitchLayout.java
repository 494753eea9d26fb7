/*
 * Lays the children side by side, one page wide each, and shows one at a time through scrollX. The
 * current page is mCurScreen. Dragging moves scrollX directly; on release, velocity and position
 * choose the target page, and snapToScreen starts a Scroller animation that computeScroll advances
 * on each frame. onInterceptTouchEvent and onTouchEvent share mIsBeingDragged and the down
 * coordinates: once a horizontal drag is detected, the events come here instead of going to the
 * pages. mCurScreen changes only in snapToScreen, which is also the only place that notifies the
 * page-change listener.
 */
package cn.valririo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页切换控件：每个子 View 占满一页，左右滑动翻页，松手后对齐到整页。
 * 翻到新页时回调 OnViewChangeListener，在最后一页继续向左滑时回调 SwitchEventListener.onSwitchEnd，
 * 点击当前页回调 ClickEventListener。
 */
public class SwitchLayout extends ViewGroup {

    public interface SwitchEventListener {
        /**
         * 在最后一页继续向左滑动
         */
        void onSwitchEnd();
    }

    public interface ClickEventListener {
        /**
         * 点击了第 index 页
         */
        void onClick(int index);
    }

    private static final int SNAP_VELOCITY = 600;// 翻页的最小速度（像素/秒）

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen = 0;
    private int mTouchSlop;
    /**
     * The last X position gives the per-move scroll delta; the down X and Y are used only for the
     * slop and direction tests.
     */
    private float mLastMotionX;
    private float mDownX, mDownY;
    /**
     * Set by either touch method and cleared on up or cancel. Once it is true in the intercept,
     * the rest of the gesture goes to onTouchEvent.
     */
    private boolean mIsBeingDragged = false;

    private OnViewChangeListener mOnViewChangeListener;
    private SwitchEventListener mSwitchListener;
    private ClickEventListener mClickListener;

    public SwitchLayout(Context context) {
        super(context);
        init(context);
    }

    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    public void setSwitchListener(SwitchEventListener listener) {
        mSwitchListener = listener;
    }

    public void setClickListener(ClickEventListener listener) {
        mClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is forced to exactly this view's size, so each page fills the viewport.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // Page i starts at i times the width, counting only children that are not GONE.
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
        // 尺寸变化后保持在当前页
        if (changed && mScroller.isFinished())
            scrollTo(mCurScreen * width, 0);
    }

    /**
     * 平滑切换到第 whichScreen 页（越界时取边界）
     */
    public void snapToScreen(int whichScreen) {
        int count = getChildCount();
        if (count == 0)
            return;
        whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
        // For example, with width 1080, target page 2 and scrollX 1500, dx is 660 and the duration
        // is min(1320, 600) = 600 ms; the duration is 2 ms per pixel, capped at 600.
        int dx = whichScreen * getWidth() - getScrollX();
        if (dx != 0) {
            mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
            invalidate();
        }
        // The listener fires once as the animation starts, and never when snapping back to the
        // same page.
        if (whichScreen != mCurScreen) {
            mCurScreen = whichScreen;
            if (mOnViewChangeListener != null)
                mOnViewChangeListener.onViewChange(mCurScreen);
        }
    }

    /**
     * 按当前滚动位置对齐到最近的一页
     */
    private void snapToDestination() {
        int width = getWidth();
        if (width == 0)
            return;
        // Adding half a page before the integer division rounds to the nearest page. For example,
        // with width 1080, scrollX 1700 gives (1700+540)/1080 = 2; scrollX -540, the furthest
        // overscroll, gives 0.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's position; postInvalidate requests another frame until
        // the Scroller reports it has finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                mDownY = ev.getY();
                // A down while the animation is still running is intercepted immediately, so the
                // user can catch the page mid-scroll.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // Takes over only when the horizontal movement exceeds the slop and also exceeds
                // the vertical movement, leaving vertical gestures to the children.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY))
                    mIsBeingDragged = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no pages, returns false so the touch is not consumed.
        if (getChildCount() == 0)
            return false;
        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);

        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the animation where it is, so a drag continues from the visible position.
                if (!mScroller.isFinished())
                    mScroller.abortAnimation();
                mDownX = mLastMotionX = x;
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers gestures that reach this method without being intercepted, such as a down
                // that no child consumed. Only the horizontal slop is checked here, and the parent
                // is then stopped from taking the gesture.
                if (!mIsBeingDragged && Math.abs(x - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mIsBeingDragged) {
                    // The delta is positive when the finger moves left, which scrolls toward the
                    // next page; the int cast truncates sub-pixel movement.
                    int deltaX = (int) (mLastMotionX - x);
                    // 首页左侧、末页右侧最多拖出半页
                    int minX = -getWidth() / 2;
                    int maxX = (getChildCount() - 1) * getWidth() + getWidth() / 2;
                    // For example, with width 1080 and 3 pages, scrollX is held within -540..2700.
                    int target = Math.max(minX, Math.min(maxX, getScrollX() + deltaX));
                    scrollTo(target, 0);
                }
                // Updated on every move, not only while dragging, so the first dragged frame
                // scrolls by the last step instead of jumping by the whole distance from the down.
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Units of 1000 give pixels per second. A positive X velocity means the finger
                    // moved right, toward the previous page.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    int last = getChildCount() - 1;
                    // Past the end means more than a fifth of a page beyond the last page. For
                    // example, with width 1080 and last page 2, that is scrollX > 2376.
                    boolean pastEnd = getScrollX() > last * getWidth() + getWidth() / 5;
                    // Checked first, so on the last page a left fling past its offset, or an
                    // overscroll past the threshold, snaps back and reports onSwitchEnd instead of
                    // doing anything else.
                    if (mCurScreen == last && (pastEnd || (velocityX < -SNAP_VELOCITY && getScrollX() > last * getWidth()))) {
                        // 最后一页继续向左滑：引导结束
                        snapToScreen(last);
                        if (mSwitchListener != null)
                            mSwitchListener.onSwitchEnd();
                    } else if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                        snapToScreen(mCurScreen - 1);
                    } else if (velocityX < -SNAP_VELOCITY && mCurScreen < last) {
                        snapToScreen(mCurScreen + 1);
                    } else {
                        // A slow release settles on whichever page is nearest.
                        snapToDestination();
                    }
                } else if (mClickListener != null) {
                    mClickListener.onClick(mCurScreen);
                }
                recycleVelocityTracker();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still settles on a whole page.
                snapToDestination();
                recycleVelocityTracker();
                mIsBeingDragged = false;
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            // The tracker goes back to the pool, and the null makes the next gesture obtain a new
            // one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
