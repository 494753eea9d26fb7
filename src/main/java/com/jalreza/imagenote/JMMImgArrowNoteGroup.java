/*
 * Draws an arrow note between two points as a group of children: a head image, a tail image, a
 * centered label and two JMMDoubleAL segments on either side of the label, with the whole group
 * rotated about a point near the head. setViewFrame turns the note's fractional su/sv/eu/ev into
 * pixel points inside a frame rect, and layoutNoteViews places every child from those points. When
 * the note is selected and the caller asks for it, layoutNoteViews writes the points back into the
 * note as fractions. hitTest records which part a touch point is on, and move then shifts the
 * start point, the end point or both.
 */
package com.jalreza.imagenote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalreza.utils.StringUtils;

public class JMMImgArrowNoteGroup extends JMMImgNoteBaseGroup {

    private ImageView mArrowHeaderView;
    private ImageView mArrowTailView;
    private JMMDoubleAL mLineLView;
    private JMMDoubleAL mLineRView;
    private TextView mTextView;
    private LinearLayout layout;
    private int mTextHeight;

    /**
     * These three sizes are set in the constructor from density; at density 2 they are 40, 10 and
     * 20 pixels.
     */
    private int mBigArrowHeader;
    private int mSmallerArrowHeader;
    private int mArrowLineStartOffset;

    private boolean bBigFont = true;

    @SuppressLint("NewApi")
    public JMMImgArrowNoteGroup(Context context, JMMNoteBean n) {
        super(context, n);

        // Both segments are built from the same note bean n.
        mLineLView = new JMMDoubleAL(context, n);
        mLineRView = new JMMDoubleAL(context, n);

        mArrowHeaderView = new ImageView(context);
        // getIdentifier looks the drawable up by name at run time, inside the app's own package.
        mArrowHeaderView.setImageResource(getResources().getIdentifier("mjsdk_note_arrow_l", "drawable", context.getPackageName()));
        mArrowTailView = new ImageView(context);
        mArrowTailView.setImageResource(getResources().getIdentifier("mjsdk_note_arrow_r", "drawable", context.getPackageName()));

        // The 0 by 0 size is only the starting size; layoutNoteViews gives each child its real
        // size through layout calls.
        addView(mLineLView, 0, 0);
        addView(mLineRView, 0, 0);
        addView(mArrowHeaderView);
        addView(mArrowTailView);

        mTextView = new TextView(context);
        if(n.value!=null){
            mTextView.setText(n.value);
        }
        mTextView.setTextSize(12);
        mTextView.setTextColor(0xFFF1EC38);
        mTextView.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        // setTextAlignment is used only on versions after JELLY_BEAN_MR1; older ones center the
        // label with gravity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        } else {
            mTextView.setGravity(Gravity.CENTER);
        }
        mTextView.setBackgroundResource(getResources().getIdentifier("mjsdk_note_txt_bord", "drawable", context.getPackageName()));
        addView(mTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A null or empty value hides the label, so the arrow shows only its lines.
        if (n.value != null && !n.value.isEmpty()) {
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.GONE);
        }

        mBigArrowHeader = (int) (20 * density);
        mSmallerArrowHeader = (int) (5 * density);
        mArrowLineStartOffset = (int) (10 * density);

        setNoteColor(getNoteColorValue());
    }

    @SuppressLint("NewApi")
    @Override
    public void setViewFrame(Rect rect) {
        // The frame size and offset are kept so that layoutNoteViews can turn pixel points back
        // into fractions.
        realW = rect.width();
        realH = rect.height();
        offX = rect.left;
        offY = rect.top;

        // Example: su 0.25, frame width 800 and left 100 give a start x of 0.25 * 800 + 100 = 300.
        sttPos = new Point((int) (note.su * realW + rect.left), (int) (note.sv * realH + rect.top));
        endPos = new Point((int) (note.eu * realW + rect.left), (int) (note.ev * realH + rect.top));

        refresh(true);
    }

    @SuppressLint("NewApi")
    private void layoutNoteViews(boolean updateNote) {
        //显示区域的frame
        setX(sttPos.x - mBigArrowHeader / 2);
        setY(sttPos.y - mBigArrowHeader / 2);

        //lineview原点对上箭头，文本居中对其，
        //textview两侧按照最小间隔设置lineview长度,textview（wrapcontent）居中

        float dis = (float) getDistance(sttPos, endPos);

        //组件的原点
        int l = sttPos.x;
        int t = sttPos.y;

        // The group is 30dp plus the line length wide and 26dp tall; at density 2 with dis 200
        // that is 260 by 52.
        int r = sttPos.x + (int)(30 * density + dis);
        int b = sttPos.y + (int)(26 * density);

        layout(l, t, r, b);

        // Unselected arrows are 10dp images inset by 5dp. Selected ones are 20dp images at the
        // corner, with the tail at x = dis.
        if (!isSelected()) {
            mArrowHeaderView.setX(mSmallerArrowHeader);
            mArrowHeaderView.setY(mSmallerArrowHeader);
            //注意线的锚点
            mArrowTailView.setX(mSmallerArrowHeader + dis);
            mArrowTailView.setY(mSmallerArrowHeader);

            mArrowTailView.layout(0, 0, mArrowLineStartOffset, mArrowLineStartOffset);
            mArrowHeaderView.layout(0, 0, mArrowLineStartOffset, mArrowLineStartOffset);

        } else {
            mArrowHeaderView.setX(0);
            mArrowHeaderView.setY(0);
            mArrowTailView.setX(dis);
            mArrowTailView.setY(0);

            mArrowTailView.layout(0, 0, mBigArrowHeader, mBigArrowHeader);
            mArrowHeaderView.layout(0, 0, mBigArrowHeader, mBigArrowHeader);
        }

        // The 8dp added to a non-empty label matches the 4dp padding on each side set in the
        // constructor. Example: text 60 wide at density 2 gives 76.
        int textWidth = (int) (mTextView.getPaint()
                .measureText(mTextView.getText().toString()));
        //留出文字边的宽度
        if(textWidth > 0)
            textWidth += (int) (8 * density);

        // This centers the label on the line. With dis 200, textWidth 76 and density 2, x = (200 -
        // 76) / 2 + 20 = 82.
        mTextView.setX((dis - textWidth) / 2 + mArrowLineStartOffset);
        mTextView.setY(0);
        mTextView.layout(0, 0, textWidth, (int) (18 * density));

        mLineLView.setX(mArrowLineStartOffset);
        mLineLView.setY((int) (9 * density));
        // The left segment runs from 10dp to the label's left edge; in the example its width is 82
        // - 20 = 62.
        mLineLView.layout(0, 0, (int) mTextView.getX() - mArrowLineStartOffset, (int) (2 * density));

        // getWidth already reflects the label's layout call above, so the right segment starts at
        // the label's right edge (82 + 76 = 158). It reuses the left segment's width, ending at
        // 220, which is dis + 10dp.
        mLineRView.setX(mTextView.getX() + mTextView.getWidth());
        mLineRView.setY((int) (9 * density));
        mLineRView.layout(0, 0, (int) mTextView.getX() - mArrowLineStartOffset, (int) (2 * density));

        // The pivot (10dp, 9dp) sits at the start of the left segment, which is placed 9dp down.
        setRotation((float) angleBetweenPoints(sttPos, endPos));
        setPivotX((int) (10 * density));
        setPivotY((int) (9 * density));

        // The label is turned 180 degrees whenever the end point lies to the left of the start
        // point.
        if(sttPos.x > endPos.x){
            mTextView.setRotation(180);
        }else{
            mTextView.setRotation(0);
        }

        // This is the inverse of setViewFrame: x 300 with offX 100 and realW 800 gives back su
        // 0.25. A zero frame width or height makes these float divisions produce Infinity or NaN.
        if (updateNote && isSelected()) {
            note.su = (float) (sttPos.x - offX) / realW;
            note.sv = (float) (sttPos.y - offY) / realH;
            note.eu = (float) (endPos.x - offX) / realW;
            note.ev = (float) (endPos.y - offY) / realH;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every layout pass rebuilds the children from the points, and it saves them into the note
        // if the note is selected.
        layoutNoteViews(true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void refresh(boolean updateNote) {
        // move calls this with false, so a drag changes only the pixel points, while onLayout
        // passes true and saves them.
        layoutNoteViews(updateNote);
    }

    @SuppressLint("NewApi")
    @Override
    public String hitTest(Point pt) {
        // nearPt is pt projected onto the line. dis is how far pt lies from the line, and ds and
        // de are how far the projection lies from each end.
        Point nearPt = getProjectedPointOnLine(sttPos, endPos, pt);
        double dis = getDistance(pt, nearPt);
        double ds = getDistance(sttPos, nearPt);
        double de = getDistance(endPos, nearPt);
        double L = getDistance(sttPos, endPos);
        // a is larger than L only when the projection falls beyond one end. Example: with L 100
        // and the projection 5 past the end, ds is 105, so a is 105.
        double a = Math.max(L, Math.max(ds, de));
        String tmpVal;
        if (a > L + GAP || dis > GAP)
            tmpVal = HIT_NONE;
        else if (ds < GAP)
            tmpVal = HIT_START;
        else if (de < GAP)
            tmpVal = HIT_END;
        else
            tmpVal = HIT_CENTER;

        // The view is redrawn only when the part that was hit changes.
        if (!hitValue.equals(tmpVal)) {
            invalidate();
        }

        hitValue = tmpVal;
        return hitValue;
    }

    @Override
    public void unSelect() {
        // Clears the hit part and puts back the unselected arrow images.
        hitValue = HIT_NONE;
        mArrowHeaderView.setImageResource(getResources().getIdentifier("mjsdk_note_arrow_l", "drawable", getContext().getPackageName()));
        mArrowTailView.setImageResource(getResources().getIdentifier("mjsdk_note_arrow_r", "drawable", getContext().getPackageName()));

        invalidate();
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // Selected arrows use the _ls and _rs images; unselected ones use _l and _r.
            mArrowHeaderView.setImageResource(getResources().getIdentifier("mjsdk_note_arrow_ls", "drawable", getContext().getPackageName()));
            mArrowTailView.setImageResource(getResources().getIdentifier("mjsdk_note_arrow_rs", "drawable", getContext().getPackageName()));
        } else {
            mArrowHeaderView.setImageResource(getResources().getIdentifier("mjsdk_note_arrow_l", "drawable", getContext().getPackageName()));
            mArrowTailView.setImageResource(getResources().getIdentifier("mjsdk_note_arrow_r", "drawable", getContext().getPackageName()));
        }
    }

    @Override
    public void move(int dx, int dy) {
        // With no part hit, only a message is printed, but the layout is still refreshed.
        if (hitValue.equals(HIT_START)) {
            sttPos.offset(dx, dy);
        } else if (hitValue.equals(HIT_END)) {
            endPos.offset(dx, dy);
        } else if (hitValue.equals(HIT_CENTER)) {
            sttPos.offset(dx, dy);
            endPos.offset(dx, dy);
        } else {
            System.out.print("move no hit!\n");
        }
        refresh(false);
    }

    @Override
    public void setNoteValue(String val) {
        super.setNoteValue(val);
        // The label is shown even when val is empty.
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(val);
    }

    @Override
    public String getNoteValue() {
        // The value is read back from the label rather than from the note.
        return StringUtils.getString(mTextView);
    }

    @Override
    public void setNoteColor(int text_color) {
        super.setNoteColor(text_color);
        // ORing with 0xff000000 forces full alpha, so 0x00FF0000 becomes 0xFFFF0000 before it
        // tints the arrows, the label and both segments.
        int c = 0xff000000 | text_color;
        mArrowTailView.setImageTintList(ColorStateList.valueOf(c));
        mArrowHeaderView.setImageTintList(ColorStateList.valueOf(c));
        mTextView.setTextColor(c);
        mTextView.setBackgroundTintList(ColorStateList.valueOf(c));
        mLineLView.setBackgroundTintList(ColorStateList.valueOf(c));
        mLineRView.setBackgroundTintList(ColorStateList.valueOf(c));
    }
}
