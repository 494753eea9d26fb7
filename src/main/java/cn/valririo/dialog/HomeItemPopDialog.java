/*
 * Shows a popup menu of up to four text items next to an anchor view and forwards item clicks.
 * Callers fill items with the setTxtItem methods, and showAtBottom records the anchor. It then
 * hides the empty items with showItem, computes a position and shows the popup.
 * calculatePopWindowPos decides whether the menu opens upward or downward from the space left
 * below the anchor. It also switches the background and animation to match the chosen direction.
 * Item clicks go to OnHomeItemPopListener without closing the popup.
 */
package cn.valririo.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.common.Utils;
import cn.valririo.listener.OnHomeItemPopListener;
import cn.valririo.toolkit.BaseActivity;

import com.jalreza.homedraw.R;

/**
 * Description: 首页item点击
 */
public class HomeItemPopDialog extends PopupWindow implements View.OnClickListener {
    Context context;

    /**
     * This is the anchor from the latest showAtBottom call, so listeners can read which view the
     * menu was opened for.
     */
    public View mainView;
    TextView txtItem1;
    TextView txtItem2;
    View viewItemLine1;
    TextView txtItem3;
    View viewItemLine2;
    TextView txtItem4;
    View viewItemLine3;

    OnHomeItemPopListener listener;

    View popView;

    LinearLayout layoutPop;

    public HomeItemPopDialog(Context context) {
        super(context, null, R.style.alert_dialog);

        this.context = context;
        iniView();
    }

    private void iniView() {
        popView = LayoutInflater.from(context).inflate(R.layout.pop_view_home_item, null);
        txtItem1 = (TextView) popView.findViewById(R.id.txt_item_1);
        viewItemLine1 = popView.findViewById(R.id.view_item_line_1);
        txtItem2 = (TextView) popView.findViewById(R.id.txt_item_2);
        viewItemLine2 = popView.findViewById(R.id.view_item_line_2);
        txtItem3 = (TextView) popView.findViewById(R.id.txt_item_3);
        viewItemLine3 = popView.findViewById(R.id.view_item_line_3);
        txtItem4 = (TextView) popView.findViewById(R.id.txt_item_4);
        layoutPop = (LinearLayout) popView.findViewById(R.id.layout_pop);

        // The window width is fixed at 95 dip, while the position math uses the content's measured
        // width.
        setWidth(Utils.dip2px(context,95f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // These are layoutPop's bounds in its parent's coordinates, checked against the
                // event position within popView.
                int top = layoutPop.getTop();
                int left = layoutPop.getLeft();
                int right = layoutPop.getRight();
                int bottom = layoutPop.getBottom();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left || x > right) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view.
                return true;
            }
        });
        setContentView(popView);

        txtItem1.setOnClickListener(this);
        txtItem2.setOnClickListener(this);
        txtItem3.setOnClickListener(this);
        txtItem4.setOnClickListener(this);
    }

    /**
     * Setting an empty string hides this item the next time showAtBottom runs.
     */
    public void setTxtItem1(String txt) {
        txtItem1.setText(txt);
    }

    public void setTxtItem2(String txt) {
        txtItem2.setText(txt);
    }

    public void setTxtItem3(String txt) {
        txtItem3.setText(txt);
    }

    public void setTxtItem4(String txt) {
        txtItem4.setText(txt);
    }

    private void showItem() {
        // The first item has no divider, so only its own visibility changes.
        if (TextUtils.isEmpty(txtItem1.getText().toString())) {
            txtItem1.setVisibility(View.GONE);
        } else {
            txtItem1.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(txtItem2.getText().toString())) {
            txtItem2.setVisibility(View.GONE);
            viewItemLine1.setVisibility(View.GONE);
        } else {
            txtItem2.setVisibility(View.VISIBLE);
            viewItemLine1.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(txtItem3.getText().toString())) {
            txtItem3.setVisibility(View.GONE);
            viewItemLine2.setVisibility(View.GONE);
        } else {
            txtItem3.setVisibility(View.VISIBLE);
            viewItemLine2.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(txtItem4.getText().toString())) {
            txtItem4.setVisibility(View.GONE);
            viewItemLine3.setVisibility(View.GONE);
        } else {
            txtItem4.setVisibility(View.VISIBLE);
            viewItemLine3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示popupWindow菜单
     */
    public void showAtBottom(View parent) {
        mainView = parent;

        // Visibility must be settled before the measurement in calculatePopWindowPos, because gone
        // items do not count toward the measured height.
        showItem();

        int[] location = calculatePopWindowPos(parent, popView);
        // The menu moves 50 dip further left than the right-aligned x. With x at 780 and dip2px
        // yielding 150, it lands at 630.
        location[0] = location[0] - Utils.dip2px(context, 50f);
        showAtLocation(parent, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    public void setOnMainItemPopListener(OnHomeItemPopListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_item_1:
            case R.id.txt_item_2:
            case R.id.txt_item_3:
            case R.id.txt_item_4:
                // Unlike the delete popups, a click here does not dismiss; the popup stays open
                // unless the listener closes it.
                if (listener != null) {
                    listener.onPopClick(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 计算popWindow显示的位置
     *
     * @param anchorView popWindow依附的view
     * @param popView    popWindow 显示view
     */
    public int[] calculatePopWindowPos(final View anchorView, final View popView) {
        final int[] windowPos = new int[2];
        final int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = Utils.initScreenSize((BaseActivity) context).heightPixels;
        final int screenWidth = Utils.initScreenSize((BaseActivity) context).widthPixels;
        // 测量popWindow显示view，否则无法获得宽高
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 计算popView的高度
        final int popHeight = popView.getMeasuredHeight();
        final int popWidth = popView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight) < popHeight;
        if (isNeedShowUp) {
            windowPos[0] = screenWidth - popWidth;
            // The menu rises above the anchor but overlaps it by 35 dip. With a gap of 105 pixels,
            // y = 1700 - 300 + 105 = 1505.
            windowPos[1] = anchorLoc[1] - popHeight + Utils.dip2px(context, 35f);
            layoutPop.setBackgroundResource(R.drawable.main_item_pop_up);
            // A new animation style applies only when the popup is next shown, which is why this
            // runs before showAtLocation.
            setAnimationStyle(R.style.HomeItemPopwinUpAnimStyle);
        } else {
            windowPos[0] = screenWidth - popWidth;
            // The menu starts 35 dip above the anchor's bottom edge. With the anchor top at 400,
            // height 100 and a gap of 105 pixels, y = 395.
            windowPos[1] = anchorLoc[1] + anchorHeight - Utils.dip2px(context, 35f);
            layoutPop.setBackgroundResource(R.drawable.main_item_pop);
            setAnimationStyle(R.style.HomeItemPopwinAnimStyle);
        }

        return windowPos;
    }
}
