/* Stand-in for IMUI's PullToRefreshLayout (cn.jiguang.imui), which no registry serves: a layout
   whose content can be pulled down from its top to ask the PtrHandler for more, written from this
   app's calls. */
package cn.jiguang.imui.messages.ptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PullToRefreshLayout extends FrameLayout {

    private final TextView header;
    private final int touchSlop;
    private final int trigger;
    private PtrHandler handler;
    private float downY;
    private float startY;
    private boolean dragging;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trigger = (int) (56 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        header.setTextSize(14);
        header.setVisibility(INVISIBLE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, trigger, Gravity.TOP));
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        handler = ptrHandler;
    }

    /** The pulled view: the last child other than the header. */
    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || handler == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                    startY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || !dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(0, (ev.getY() - startY) / 2);
                content.setTranslationY(Math.min(offset, trigger * 2));
                header.setVisibility(VISIBLE);
                header.setText(offset >= trigger ? "释放加载更多" : "下拉加载更多");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean triggered = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && content.getTranslationY() >= trigger;
                // The content springs straight back on release. IMUI's PullToRefreshLayout instead
                // keeps its header in a refreshing state until refreshComplete() is called.
                content.animate().translationY(0).setDuration(200).start();
                header.setVisibility(INVISIBLE);
                if (triggered) {
                    handler.onRefreshBegin(this);
                }
                return true;
        }
        return true;
    }
}
