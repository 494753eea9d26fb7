/*
 * Lays out every adapter view in one row from left to right and scrolls by moving children rather
 * than by scrollTo. mDataChanged, set by setAdapter and the data observer, makes the next
 * onMeasure or onLayout rebuild all children; onLayout then derives mMaxX from their total width,
 * clamps mOffsetX and places them. A GestureDetector fed from dispatchTouchEvent turns drags into
 * scrollToOffset calls, flings into Scroller runs that computeScroll replays per frame, and single
 * taps into performItemClick.
 */
package cn.valririo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：按 adapter 的顺序从左到右排列各项，可左右拖动/快速滑动，点一项回调 OnItemClickListener。
 * 各项一次全部创建（用于分享渠道这类短列表），数据变化时重建。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Pixels the row is shifted left, held between 0 and mMaxX by onLayout and scrollToOffset.
     */
    private int mOffsetX = 0;// 当前横向滚动距离
    /**
     * Set only in onLayout; until the first layout it is 0, so scrolling and flinging do nothing.
     */
    private int mMaxX = 0;// 最大滚动距离
    private boolean mDataChanged = false;
    private Scroller mScroller;
    private GestureDetector mGesture;

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        // Unlike onChanged, which keeps the offset for onLayout to clamp, an invalidated data set
        // scrolls back to the start.
        @Override
        public void onInvalidated() {
            mOffsetX = 0;
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is released so its later changes no longer rebuild this view.
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mDataObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mDataObserver);
        mOffsetX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft() + mOffsetX - paddingLeft is the child's position in the unscrolled row;
            // padding 10, offset 50 and left 130 give a new offset of 170, then capped at mMaxX.
            mOffsetX = Math.min(mMaxX, getChildAt(position).getLeft() + mOffsetX - getPaddingLeft());
            requestLayout();
        }
    }

    /**
     * 重新从 adapter 创建全部子项
     */
    private void rebuildChildren() {
        removeAllViewsInLayout();
        if (mAdapter == null)
            return;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No view is passed for reuse, so every rebuild creates all items afresh.
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout avoids requesting another layout while a measure or layout pass is
            // running.
            addViewInLayout(child, -1, params, true);
        }
    }

    private void measureChild(View child, int height) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A fixed width is used as is; MATCH_PARENT and WRAP_CONTENT both let the child take its
        // natural width, since the row has no width limit.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params.height > 0)
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        else if (height > 0)
            heightSpec = MeasureSpec.makeMeasureSpec(height, params.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        else
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            rebuildChildren();
            mDataChanged = false;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int available = heightMode == MeasureSpec.UNSPECIFIED ? 0
                : MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, available);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // Width is always the parent's offered size, whatever the mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDataChanged) {
            rebuildChildren();
            mDataChanged = false;
            // Data can change after the last measure, so new children are measured with the bounds
            // being laid out before they are placed.
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Three 120px children in a 300px visible width give content width 360 and mMaxX 60.
        mMaxX = Math.max(0, contentWidth - visibleWidth);
        if (mOffsetX > mMaxX)
            mOffsetX = mMaxX;
        if (mOffsetX < 0)
            mOffsetX = 0;

        int left = getPaddingLeft() - mOffsetX;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
    }

    private void scrollToOffset(int offset) {
        int target = Math.max(0, Math.min(mMaxX, offset));
        // Asks for layout only when the clamped offset moves, so dragging against an end does no
        // work.
        if (target != mOffsetX) {
            mOffsetX = target;
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; each frame while the fling lasts moves the offset and posts another
        // frame.
        if (mScroller.computeScrollOffset()) {
            scrollToOffset(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children, so a drag starting on a clickable
        // item still scrolls.
        boolean handled = mGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 空白处也接收事件，以便拖动
        return true;
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a fling; returning true lets the detector report the rest of the
            // gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only a mostly horizontal drag blocks the parent, so vertical drags still reach an
            // outer scroller.
            if (Math.abs(distanceX) > Math.abs(distanceY))
                getParent().requestDisallowInterceptTouchEvent(true);
            // distanceX is old X minus new X, so moving the finger left raises the offset.
            scrollToOffset(mOffsetX + (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a rightward fling must reduce the offset; the run is
            // bounded by 0 and mMaxX.
            mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Hit rects are in this view's coordinates, like the event, and the first child
                // containing the tap wins.
                child.getHitRect(rect);
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    performItemClick(child, i, mAdapter.getItemId(i));
                    break;
                }
            }
            return true;
        }
    };
}
