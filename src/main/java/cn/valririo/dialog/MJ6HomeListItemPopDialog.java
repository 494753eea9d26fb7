/*
 * Shows a small popup menu of up to seven text actions next to an anchor view, with a divider line
 * paired to each action after the first. Callers set the labels with the set_ methods, register a
 * listener, then call showAtBottom. showItem hides every row whose label is empty, and
 * calculatePopWindowPos places the popup below the anchor or flips it above when the screen lacks
 * room. Taps on a row go to the listener. An ACTION_UP outside the inner layout dismisses the
 * popup.
 */
package cn.valririo.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.common.Utils;
import cn.valririo.listener.OnHomeItemPopListener;
import cn.valririo.toolkit.BaseActivity;

import com.jalreza.homedraw.R;

public class MJ6HomeListItemPopDialog extends PopupWindow implements View.OnClickListener {

    /**
     * Set by showAtBottom to the anchor view, so a listener can tell which view opened the menu;
     * it stays null until the first show.
     */
    public View mainView;
    View popView;
    Context context;
    /**
     * The seven action rows; the text of each, read at show time, decides whether the row is
     * shown.
     */
    TextView sync, synergy, shared, edite, copy, delete, cancel;
    /**
     * Dividers paired with rows: viewItemLine1 goes with synergy, on through viewItemLine6 with
     * cancel; sync has no divider, so hiding it leaves no stray line.
     */
    View viewItemLine1, viewItemLine2, viewItemLine3, viewItemLine4, viewItemLine5, viewItemLine6;
    OnHomeItemPopListener listener;
    LinearLayout layoutPop;

    /**
     * Builds and wires every view at once, so the set_ methods and listener can be used right
     * after construction.
     */
    public MJ6HomeListItemPopDialog(Context context) {
        super(context, null, R.style.alert_dialog);
        this.context = context;
        iniView();
    }

    private void iniView() {
        popView = LayoutInflater.from(context).inflate(R.layout.mj6_list_pop_view_item, null);
        sync = (TextView) popView.findViewById(R.id.sync);
        synergy = (TextView) popView.findViewById(R.id.synergy);
        shared = (TextView) popView.findViewById(R.id.shared);
        edite = (TextView) popView.findViewById(R.id.edite);
        copy = (TextView) popView.findViewById(R.id.copy);
        delete = (TextView) popView.findViewById(R.id.delete);
        cancel = (TextView) popView.findViewById(R.id.cancel);

        viewItemLine1 = popView.findViewById(R.id.view_item_line_1);
        viewItemLine2 = popView.findViewById(R.id.view_item_line_2);
        viewItemLine3 = popView.findViewById(R.id.view_item_line_3);
        viewItemLine4 = popView.findViewById(R.id.view_item_line_4);
        viewItemLine5 = popView.findViewById(R.id.view_item_line_5);
        viewItemLine6 = popView.findViewById(R.id.view_item_line_6);
        layoutPop = (LinearLayout) popView.findViewById(R.id.layout_pop);
        // Width is fixed at 120dp, converted to pixels; height follows the content.
        this.setWidth(Utils.dip2px(context, 120));
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets taps outside the window close the popup as well as
        // the inner check below.
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        // popView covers the whole window while layoutPop holds the visible menu, so an ACTION_UP
        // whose point lies outside layoutPop's left, top, right and bottom edges counts as a tap
        // on empty space and dismisses. Returning true consumes every touch that reaches popView
        // itself.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
                return true;
            }
        });
        // 设置菜单视图
        this.setContentView(popView);
        sync.setOnClickListener(this);
        synergy.setOnClickListener(this);
        shared.setOnClickListener(this);
        edite.setOnClickListener(this);
        copy.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Labels are only read when showAtBottom runs, so set them before showing; an empty or
     * never-set label hides that row and its divider.
     */
    public void set_sync(String text) {
        sync.setText(text);
    }

    public void set_synergy(String text) {
        synergy.setText(text);
    }

    public void set_shared(String text) {
        shared.setText(text);
    }

    public void set_edite(String text) {
        edite.setText(text);
    }

    public void set_copy(String text) {
        copy.setText(text);
    }

    public void set_delete(String text) {
        delete.setText(text);
    }

    public void set_cancel(String text) {
        cancel.setText(text);
    }

    /**
     * Checks each label in turn with TextUtils.isEmpty, which is true for an empty string, and
     * sets the row and its paired divider to VISIBLE or GONE together. GONE rather than INVISIBLE
     * collapses hidden rows, so the measured popup height shrinks before calculatePopWindowPos
     * runs.
     */
    private void showItem() {
        boolean visible = false;
        if (TextUtils.isEmpty(sync.getText().toString())) {
            visible = false;
            sync.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            visible = true;
            sync.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (TextUtils.isEmpty(synergy.getText().toString())) {
            visible = false;
            synergy.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine1.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            visible = true;
            synergy.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine1.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (TextUtils.isEmpty(shared.getText().toString())) {
            visible = false;
            shared.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine2.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            visible = true;
            shared.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine2.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (TextUtils.isEmpty(edite.getText().toString())) {
            visible = false;
            edite.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine3.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            visible = true;
            edite.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine3.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (TextUtils.isEmpty(copy.getText().toString())) {
            visible = false;
            copy.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine4.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            visible = true;
            copy.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine4.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (TextUtils.isEmpty(delete.getText().toString())) {
            visible = false;
            delete.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine5.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            visible = true;
            delete.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine5.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (TextUtils.isEmpty(cancel.getText().toString())) {
            visible = false;
            cancel.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine6.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            visible = true;
            cancel.setVisibility(visible ? View.VISIBLE : View.GONE);
            viewItemLine6.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Order matters: showItem must run before calculatePopWindowPos, because the position depends
     * on the height of the visible rows only. The x coordinate is moved 50dp further left. For
     * example, with a 1080px screen, a 300px popup and 50dp equal to 150px, x = 1080 - 300 - 150 =
     * 630.
     */
    public void showAtBottom(View v) {
        this.mainView = v;
        showItem();
        int position[] = calculatePopWindowPos(v, popView);
        position[0] = position[0] - Utils.dip2px(context, 50);
        this.showAtLocation(v, Gravity.START | Gravity.TOP, position[0], position[1]);
    }

    public void setOnMainItemPopListener(OnHomeItemPopListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards any of the seven rows to the listener with the tapped view; it does not dismiss the
     * popup, so the listener decides whether to close it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sync:
            case R.id.synergy:
            case R.id.shared:
            case R.id.edite:
            case R.id.copy:
            case R.id.delete:
            case R.id.cancel:
                if (listener != null) {
                    listener.onPopClick(v);
                }
                break;
        }
    }

    /**
     * Returns screen coordinates {x, y} for the popup's top-left corner, right-aligned to the
     * screen edge. As side effects it picks the background drawable and animation style for the
     * chosen direction.
     */
    public int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        int screenHeight = Utils.initScreenSize((BaseActivity) context).heightPixels;
        int screenWidth = Utils.initScreenSize((BaseActivity) context).widthPixels;
        // Measuring with 0 specs (MeasureSpec.UNSPECIFIED) gives the content's natural size, which
        // is needed before the window has been laid out.
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWith = contentView.getMeasuredWidth();
        // Flips upward when the space below the anchor is smaller than the popup. For example,
        // with a 1920px screen, an anchor at y 1700 and 100px tall, and a 300px popup: 1920 - 1700
        // - 100 = 120 < 300, so the popup goes above.
        boolean isNeedShowUp = screenHeight - anchorLoc[1] - anchorHeight < popupHeight;
        if (isNeedShowUp) {
            windowPos[0] = screenWidth - popupWith;
            // The 35dp added here, and subtracted in the downward branch, makes the popup overlap
            // the anchor by that amount instead of touching its edge.
            windowPos[1] = anchorLoc[1] - popupHeight + Utils.dip2px(context, 35);
            layoutPop.setBackgroundResource(R.drawable.main_item_pop_up);
            this.setAnimationStyle(R.style.HomeItemPopwinUpAnimStyle);
        } else {
            windowPos[0] = screenWidth - popupWith;
            windowPos[1] = anchorLoc[1] + anchorHeight - Utils.dip2px(context, 35);
            layoutPop.setBackgroundResource(R.drawable.main_item_pop);
            this.setAnimationStyle(R.style.HomeItemPopwinAnimStyle);
        }
        return windowPos;
    }

}
