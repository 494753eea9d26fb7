/*
 * Shows a text note as a label with an index badge beside it, anchored at the note's start point.
 * The constructor builds both TextViews and tints them from the bean's color. setViewFrame places
 * sttPos from the normalized coordinates, and SetScaleInfo with updateEndPos then puts endPos one
 * label-plus-badge width to the right or left, depending on bInLeftArea. layoutNoteViews positions
 * the group at the leftmost point and lays out the two children. When called from onLayout on a
 * selected note, it also writes the pixel points back into the bean. hitTest treats the padded box
 * as a single grab area, and move shifts both points together.
 */
package com.jalreza.imagenote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class JMMImgTextNoteGroup extends JMMImgNoteBaseGroup {
	private TextView mTextView;
	private TextView mIndexView;

	private boolean bSelTxt;
	private boolean bSelArrow;
	private String sNoteIndex;

	/**
	 * When true, the label extends right of the anchor with the badge on its left; when false, the
	 * label extends left with the badge on its right.
	 */
	private boolean bInLeftArea;
	private int mTextViewWidth,mTextViewHeight;

	@SuppressLint("NewApi")
	public JMMImgTextNoteGroup(Context context, JMMNoteBean note) {
		super(context, note);
		
		bInLeftArea = true;
		
		this.mTextView = new TextView(context);
		
		if (note.value != null) {
			this.mTextView.setText(note.value);
		}
		
		this.mTextView.setTextSize(12);
		this.mTextView.setTextColor(0xfff1ec38);
		this.mTextView.setBackgroundResource(this.getResources().getIdentifier("mjsdk_note_txt_l", "drawable", this.getContext().getPackageName()));
		
		this.mTextView.setPadding((int)(density*20), 0,(int)(density*3),(int)(density*4));
		this.mTextView.setGravity(Gravity.CENTER);
		
		this.addView(this.mTextView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		
		//index 
		this.mIndexView = new TextView(context);
		this.mIndexView.setTextSize(12);
		this.mIndexView.setTextColor(0xfff1ec38);
		this.mIndexView.setBackgroundResource(this.getResources().getIdentifier("mjsdk_note_txt_index", "drawable", this.getContext().getPackageName()));
		
		this.mIndexView.setGravity(Gravity.CENTER);
		
		this.addView(this.mIndexView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		
		this.bSelTxt = true;
		this.bSelArrow = false;

		// This class's hitTest never updates hitValue, so it stays HIT_CENTER.
		this.hitValue = HIT_CENTER;
		
		// Fixed label size of 120×20 dp. The badge is a square of the label height, so the full
		// note is 140 dp wide.
		mTextViewWidth = (int)(120*density);
		mTextViewHeight = (int)(20*density);
		
		GAP = density*20;
		
		// Runs the bean color through setNoteColor, which tints both views and rewrites note.color
		// as "#RRGGBB".
		this.setNoteColor(this.getNoteColorValue());
	}

	public void SetNoteIndex(String newIndex) {
		this.sNoteIndex = newIndex;
		this.mIndexView.setText(this.sNoteIndex);
		this.refresh(false);
	}

	@Override
	public void SetScaleInfo(int offX,int offY,int realW,int realH) {
		super.SetScaleInfo(offX,offY,realW,realH);
		// The base class sets endPos from eu/ev, then updateEndPos replaces endPos.x so the width
		// stays fixed. E.g. at density 2 with sttPos.x=100, endPos.x becomes 380 in the left area,
		// or −180 otherwise.
		updateEndPos();
	}
	public void SetInLeftArea(boolean bLeft) {
		// Returns early when the side is unchanged, so drawables and padding are not reset. This
		// method does not refresh layout itself.
		if(this.bInLeftArea == bLeft) {
			return;
		}
		this.bInLeftArea = bLeft;
		updateEndPos();
	}

	private void updateEndPos() {
		
		int tHeigth = mTextViewHeight;
		if(bInLeftArea) {
			// The wider padding goes on the side where the badge overlaps the label background.
			endPos.x = sttPos.x + mTextViewWidth + tHeigth;
			this.mTextView.setBackgroundResource(this.getResources().getIdentifier("mjsdk_note_txt_l", "drawable", this.getContext().getPackageName()));
			
			this.mTextView.setPadding((int)(density*20), 0,(int)(density*3),(int)(density*4));

		}
		else {
			endPos.x = sttPos.x - mTextViewWidth - tHeigth;
			this.mTextView.setBackgroundResource(this.getResources().getIdentifier("mjsdk_note_txt_r", "drawable", this.getContext().getPackageName()));
			
			this.mTextView.setPadding((int)(density*3), 0,(int)(density*20),(int)(density*4));
		}
		
	}
	public boolean AtLeftArea() {
		return this.bInLeftArea;
	}
	
	/**
	 * Uses integer division, so a width of 1081 splits at 540.
	 */
	public boolean IsInLeftArea(int fullWidth) {
		return this.sttPos.x < (fullWidth)/2;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if(selected) {
			this.mIndexView.setBackgroundResource(this.getResources().getIdentifier("mjsdk_note_txt_index_sel", "drawable", this.getContext().getPackageName()));
		}else {
			this.mIndexView.setBackgroundResource(this.getResources().getIdentifier("mjsdk_note_txt_index", "drawable", this.getContext().getPackageName()));
			
		}
	}
	@SuppressLint("NewApi") @Override
	public void setViewFrame(Rect baseFrame) {
		// Creates new Point objects rather than mutating, so it must run before SetScaleInfo and
		// updateEndPos, which change these points in place. endPos here covers only the label
		// width; SetScaleInfo later adds the badge.
		realW = baseFrame.width();
		realH = baseFrame.height();
		offX = baseFrame.left;
		offY = baseFrame.top;
		
		sttPos = new Point((int)(this.note.su*baseFrame.width()+baseFrame.left), baseFrame.top + (int)(this.note.sv*baseFrame.height()));
		endPos = new Point(sttPos.x + mTextViewWidth,sttPos.y);

	}
	
	@SuppressLint("NewApi")
	private void layoutNoteViews(boolean bRefresh) {
		// sttPos and endPos are null until setViewFrame runs, so any earlier layout or refresh
		// does nothing.
		if(sttPos == null) {
			return;
		}
		
		// The group starts at whichever point is further left, which is endPos in the right-area
		// case.
		Point leftPos = sttPos.x < endPos.x ? sttPos:endPos;
		int tHeight = mTextViewHeight;
		int x = leftPos.x;
		
		this.setX(x);
		this.setY(sttPos.y);
		// The group is 30 dp tall, while both children are only the label height.
		this.layout(x, sttPos.y, x+mTextViewWidth+tHeight,sttPos.y +(int)(30*density));
		
		if(bInLeftArea) {
			this.mIndexView.setX(0);
			this.mIndexView.setY(0);
			// Each child is laid out at the origin and then placed by setX/setY, which set
			// translation. In this arrangement the text starts 15 dp in and overlaps the 20 dp
			// badge by 5 dp.
			this.mIndexView.layout(0,0,tHeight,tHeight);

			this.mTextView.setX((int)(15*density));
			this.mTextView.setY(0);
			this.mTextView.layout(0, 0, mTextViewWidth,tHeight);
		}else {
			this.mTextView.setX(0);
			this.mTextView.setY(0);
			this.mTextView.layout(0,0,mTextViewWidth,tHeight);
			
			this.mIndexView.setX(mTextViewWidth);
			this.mIndexView.setY(0);
			this.mIndexView.layout(0,0,tHeight,tHeight);
		}
		
		// Only onLayout passes true; move and the other refresh calls pass false. A drag therefore
		// reaches the bean only at the next layout pass, and only if the note is selected.
		if(bRefresh && this.isSelected()) {
			this.note.su = (float)(this.sttPos.x - this.offX)/this.realW;
			this.note.sv = (float)(this.sttPos.y - this.offY)/this.realH;
			this.note.eu = (float)(this.endPos.x - this.offX)/this.realW;
			this.note.ev = (float)(this.endPos.y - this.offY)/this.realH;
		}
	}
	

	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		this.layoutNoteViews(true);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void refresh(boolean upNote) {
		this.layoutNoteViews(upNote);
	}

	@Override
	public String hitTest(Point point) {
		String newHitVal = HIT_NONE;
		
		// Picks the left and right x from whichever point is smaller. The box spans from GAP above
		// sttPos.y to 30 px plus GAP below endPos.y; e.g. GAP=40, sttPos (100,200), endPos
		// (380,200) accepts x 60..420 and y 160..270.
		if(sttPos.x < endPos.x) {
			if((point.x < sttPos.x-GAP)
				|| (point.x > endPos.x+GAP)
				|| (point.y < sttPos.y-GAP)
				|| (point.y > endPos.y+30+GAP)) {
				newHitVal = HIT_NONE;
			}else {
				newHitVal = HIT_CENTER;
			}
		}else {
			if((point.x < endPos.x-GAP)
				|| (point.x > sttPos.x+GAP)
				|| (point.y < sttPos.y-GAP)
				|| (point.y > endPos.y+30+GAP)) {
				newHitVal = HIT_NONE;
			}else {
				newHitVal = HIT_CENTER;
			}
		}
		
		// Returns the result without storing it in hitValue.
		return newHitVal;
	}

	@Override
	public void move(int deltaX, int deltaY) {
		this.sttPos.offset(deltaX, deltaY);
		this.endPos.offset(deltaX, deltaY);
		this.refresh(false);
	}

	@Override
	public void setNoteValue(String newValue) {
		super.setNoteValue(newValue);
		this.mTextView.setText(newValue);
	}
	
	@Override
	public void setNoteColor(int newColor) {
		super.setNoteColor(newColor);
		// Forces the alpha byte to FF so a plain RGB value such as 0xf1ec38 shows fully opaque.
		int tmp = 0xFF000000;
		tmp = tmp | newColor;
		this.mTextView.setTextColor(tmp);
		// Tints both background drawables with the same opaque color as their text.
		this.mTextView.setBackgroundTintList(ColorStateList.valueOf(tmp));
		
		this.mIndexView.setTextColor(tmp);
		this.mIndexView.setBackgroundTintList(ColorStateList.valueOf(tmp));

	}
}
