/*
 * Shows a popup with delete and copy entries beside an anchor view, for editing a house-list item.
 * iniView inflates pop_edit_house_list, fixes a 130 dip width, and installs a touch listener that
 * closes the popup when a touch is released outside layoutPop. Both entries close the popup and
 * then pass the clicked view to OnHomeItemPopListener. The listener therefore tells delete from
 * copy by view id. showAtBottom places the window with absolute coordinates from
 * calculatePopWindowPos.
 */
package cn.valririo.dialog;

import android.content.Context;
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
 * Description: 编辑户型列表Dialog
 */
public class EditHouseListPopDialog extends PopupWindow implements View.OnClickListener {
    Context context;

    TextView txtDelete;
    TextView txtCopy;

    OnHomeItemPopListener listener;

    View popView;

    LinearLayout layoutPop;

    public EditHouseListPopDialog(Context context) {
        super(context, null, R.style.alert_dialog);

        this.context = context;
        iniView();
    }

    private void iniView() {
        popView = LayoutInflater.from(context).inflate(R.layout.pop_edit_house_list, null);
        txtDelete = (TextView) popView.findViewById(R.id.txt_delete);
        txtCopy = (TextView) popView.findViewById(R.id.txt_copy);
        layoutPop = (LinearLayout) popView.findViewById(R.id.layout_pop);

        // This is the window width; the position math uses the content's own measured width
        // instead.
        setWidth(Utils.dip2px(context,130f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // The panel's bounds are in its parent's coordinates, compared against event
                // coordinates within popView.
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
                // Every touch on the root view is consumed, whether inside the panel or not.
                return true;
            }
        });
        setContentView(popView);

        txtDelete.setOnClickListener(this);
        txtCopy.setOnClickListener(this);
    }

    /**
     * 显示popupWindow菜单
     */
    public void showAtBottom(View parent) {
        int[] location = calculatePopWindowPos(parent, popView);
        // The coordinates are absolute screen positions because the gravity is START | TOP.
        showAtLocation(parent, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    public void setOnMainItemPopListener(OnHomeItemPopListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The delete and copy branches behave the same way; only the clicked view, and so its
            // id, differs for the listener.
            case R.id.txt_delete:
                dismiss();
                if (listener != null) {
                    listener.onPopClick(view);
                }
                break;
            case R.id.txt_copy:
                dismiss();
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

        // x right-aligns the content with a 35 dip gap. With screenWidth 1080, content width 300
        // and a gap of 105 pixels, x = 675.
        windowPos[0] = screenWidth - popView.getMeasuredWidth() - Utils.dip2px(context, 35f);
        // y places the popup directly above the anchor. With the anchor top at 600 and a popup 240
        // high, y = 360.
        windowPos[1] = anchorLoc[1] - popHeight;

        return windowPos;
    }
}
