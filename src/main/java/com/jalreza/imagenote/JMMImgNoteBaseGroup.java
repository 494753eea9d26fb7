/*
 * Base container for a note that holds child views. It keeps the start and end points in screen
 * pixels, while the bean stores them normalized to the displayed image. SetScaleInfo maps bean
 * values to pixels using the image's offset and displayed size. getResult maps them back and
 * copies the edited text into the bean. movedByParent shifts the points and the offset together,
 * so the normalized values stay the same. create chooses the subclass from note.type. hitTest,
 * move, unSelect, refresh and setViewFrame are fixed or empty here, and subclasses give them their
 * behaviour.
 */
package com.jalreza.imagenote;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

public class JMMImgNoteBaseGroup extends ViewGroup {
	public static final String NOTE_TYPE_DISTANCE="distance";
	public static final String NOTE_TYPE_TEXT="text";
	
	
	static String HIT_NONE = "hit-NONE";
	static String HIT_START = "hit-START";
	static String HIT_CENTER = "hit-CENTER";
	static String HIT_END = "hit-END";

	/**
	 * 20 dp converted to pixels; subclasses use it as touch slack around the note.
	 */
	protected double GAP;

	protected float scaleX = 1.0f;
	protected float scaleY = 1.0f;
	protected float density;

	public JMMNoteBean note;
	public Point sttPos;
	public Point endPos;
	public String hitValue = HIT_START;
	public String value;
	
	/**
	 * Image top-left on screen and its displayed size, all 0 at first. setViewFrame or
	 * SetScaleInfo must set them before getResult, which divides by realW and realH.
	 */
	protected int offX,offY,realW,realH;
	
	public JMMImgNoteBaseGroup(Context context,JMMNoteBean note) {
		super(context);
		this.note = note;
		density = this.getResources().getDisplayMetrics().density;
		GAP = density*20;
		this.value = note.value;
		realH = realW = offX = offY = 0;
	}
	protected int getNoteColorValue() {
		String colorValue = "#f1ec38";
		
		// Expects "#RRGGBB": the first character is dropped and the rest is parsed as hex. A null,
		// empty or shorter string, or text that fails to parse, leaves retValue at 0xf1ec38.
		if(note.color !=null && !note.color.isEmpty() && note.color.length()>=7) {
			colorValue = note.color.substring(1);
		}
		int retValue = 0xf1ec38;
		
		try{
			retValue = Integer.valueOf(colorValue, 16);
			
		}catch(NumberFormatException e) {
			
		}
		return retValue;
	}
	public void SetScaleInfo(int offX,int offY,int realW,int realH) {
		this.offX = offX;
		this.offY = offY;
		this.realW = realW;
		this.realH = realH;

		// Mutates the existing points, so a subclass must have created sttPos and endPos first;
		// e.g. su=0.5, realW=800, offX=40 gives x=440.
		this.sttPos.set((int)(this.note.su * this.realW+this.offX), 
				(int)(this.note.sv * this.realH + this.offY));
		
		this.endPos.set((int)(this.note.eu * this.realW+this.offX), 
				(int)(this.note.ev * this.realH + this.offY));
		
		refresh(false);
	}
	public static JMMImgNoteBaseGroup create(Context context,JMMNoteBean note) {
		JMMImgNoteBaseGroup instant = null;
		// "distance" and "text" map to their subclasses; any other type returns null.
		if (note.type.equals(NOTE_TYPE_DISTANCE)) {
			instant = new JMMImgArrowNoteGroup(context, note);
		}else if(note.type.equals(NOTE_TYPE_TEXT)) {
			instant = new JMMImgTextNoteGroup(context, note);
		}
		
		return instant;
	}
	
	public void setViewFrame(Rect baseFrame) {
	}
	
	public void setNoteValue(String newValue) {
		this.value = newValue;
	}
	
	public void setNoteColor(int newColor) {
		// "%06X" pads to at least six uppercase hex digits. A value with alpha bits prints eight
		// digits and only the last six are kept; e.g. 0xFFF1EC38 is stored as "#F1EC38".
		String sColor = String.format("%06X", newColor);
		
		String subVal = sColor;
		if(sColor.length() > 6) {
			int iS = sColor.length() - 6;
			subVal = sColor.substring(iS);
		}
		
		this.note.color = "#"+subVal;
	}
	
	
	public String getNoteValue() {
		return this.value;
	}

	public JMMNoteBean getResult() {
		// The inverse of SetScaleInfo: x=440, offX=40, realW=800 gives 0.5.
		this.note.su = (float)(this.sttPos.x - this.offX)/this.realW;
		this.note.sv = (float)(this.sttPos.y - this.offY)/this.realH;
		this.note.eu = (float)(this.endPos.x - this.offX)/this.realW;
		this.note.ev = (float)(this.endPos.y - this.offY)/this.realH;
		
		// A null value keeps whatever text the bean already had.
		if(this.value != null) {
			this.note.value = this.value;
		}
		
		return this.note;
	}

	/**
	 * 	A和B两点之间的距离
	 */
	protected double getDistance(Point A,Point B) {
		double dx = B.x - A.x;
		double dy = B.y - A.y;
		return Math.sqrt(dx*dx + dy*dy);
	}

	/**
	 * AB 两点连线与X轴正向的角度（单位：度）
	 */
	protected double angleBetweenPoints(Point A,Point B) {
		return Math.atan2(B.y-A.y, B.x-A.x) * (180/Math.PI);
	}
	
	//计算向量点积
	private double dotProduct(Point vec1,Point vec2) {
		return vec1.x * vec2.x + vec1.y *vec2.y;
	}
	/**
	 * 点 到 线 的 最近点
	* @param A	直线向量
	* @param B	直线向量
	* @param C
	 */
	public Point getProjectedPointOnLine(Point A,Point B,Point C) {
		if((A.x == B.x) && (A.y == B.y)) {
			return A;
		}
		
		//求直线方程
		Point lineVec = new Point(B.x-A.x, B.y-A.y);
		Point pointVec = new Point(C.x-A.x,C.y-A.y);
		
		//两向量夹角的余弦
		double r = dotProduct(lineVec, pointVec) /(Math.sqrt((double)(lineVec.x*lineVec.x+lineVec.y*lineVec.y))*Math.sqrt((double)(pointVec.x*pointVec.x+pointVec.y*pointVec.y)));
		double distance = Math.sqrt((double)(pointVec.x*pointVec.x+pointVec.y*pointVec.y)) * r;

		return new Point ((int)(A.x + distance * lineVec.x /Math.sqrt((double)(lineVec.x*lineVec.x+lineVec.y*lineVec.y))),
                (int)(A.y + distance * lineVec.y /Math.sqrt((double)(lineVec.x*lineVec.x+lineVec.y*lineVec.y))));
	}
	
	public String hitTest(Point point) {
		return hitValue;
	}
	
	public void unSelect() {
	}

	public void move(int deltaX, int deltaY) {
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
	protected void refresh(boolean upNote) {
	}

	public void movedByParent(int deltaX,int deltaY) {
		// The offset and points move by the same delta, so the normalized values that getResult
		// computes stay unchanged.
		this.offX += deltaX;
		this.offY += deltaY;
		this.sttPos.offset(deltaX, deltaY);
		this.endPos.offset(deltaX, deltaY);
		this.refresh(false);
	}
}
