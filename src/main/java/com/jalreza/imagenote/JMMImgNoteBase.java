/*
 * Draws one note as a line between two points and lets a touch grab its start, end or middle and
 * drag it. setViewFrame turns the note's normalized start and end coordinates (su, sv, eu, ev)
 * into pixel points, so it must run before hitTest or move, which use sttPos and endPos. hitTest
 * stores the part that was touched in hitValue, and move reads that stored value to decide which
 * points to shift before invalidating. The static create method picks the subclass from the note's
 * type string.
 */
package com.jalreza.imagenote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class JMMImgNoteBase extends View {
	static String HIT_NONE = "hit-NONE";
	static String HIT_START = "hit-START";
	static String HIT_CENTER = "hit-CENTER";
	static String HIT_END = "hit-END";

	protected Paint mPaint;
	protected float angle;
	protected Rect imageFrame;
	protected JMMNoteBean note;
	public Point sttPos;
	public Point endPos;
	/**
	 * Starts as HIT_START, so a move before any hitTest shifts only the start point.
	 */
	public String hitValue = HIT_START;
	protected boolean isValid = true;
	
	/**
	 * This constructor leaves note and mPaint null, so SetNoteBean and setPaintDefaultStyle must
	 * be called before setViewFrame or drawing.
	 */
	public JMMImgNoteBase(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	public JMMImgNoteBase(Context context,JMMNoteBean note) {
		super(context);
		this.note = note;
		setPaintDefaultStyle();
	}
	public void SetNoteBean(JMMNoteBean note) {
		this.note = note;
	}
	
	/**
	 * Only the "distance" type produces an instance; any other type returns null, so callers must
	 * check.
	 */
	public static JMMImgNoteBase create(Context context,JMMNoteBean note) {
		JMMImgNoteBase instant = null;
		
		if (note.type.equals("distance")) {
			instant = new JMMDoubleAL(context, note);
		}
		
		return instant;
	}
	
	public float getAngle() {
		return this.angle;
	}
	
	public void setViewFrame(Rect baseFrame) {
		imageFrame = baseFrame;
		
		// Scales the normalized values by the frame size without adding the frame's left or top,
		// so the points are relative to the frame origin; e.g. su=0.25 on a 400-wide frame gives
		// x=100.
		sttPos = new Point((int)(this.note.su*imageFrame.width()), (int)(this.note.sv*imageFrame.height()));
		endPos = new Point((int)(this.note.eu*imageFrame.width()), (int)(this.note.ev*imageFrame.height()));

		this.isValid = true;
		this.refresh();
	}

	public JMMNoteBean getResult() {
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
		// atan2 takes y first, and screen y grows downward, so A(0,0), B(0,10) gives 90 degrees.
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
		//求直线方程
		Point lineVec = new Point(B.x-A.x, B.y-A.y);
		// r is the cosine of the angle between the line and A→C. Multiplying it by |A→C| gives the
		// signed length of C's projection, which is then stepped from A along the unit line
		// direction; e.g. A(0,0), B(10,0), C(4,3): r=0.8, distance=4, result (4,0).
		Point pointVec = new Point(C.x-A.x,C.y-A.y);
		
		//两向量夹角的余弦
		double r = dotProduct(lineVec, pointVec) /(Math.sqrt((double)(lineVec.x*lineVec.x+lineVec.y*lineVec.y))*Math.sqrt((double)(pointVec.x*pointVec.x+pointVec.y*pointVec.y)));
		double distance = Math.sqrt((double)(pointVec.x*pointVec.x+pointVec.y*pointVec.y)) * r;

		return new Point ((int)(A.x + distance * lineVec.x /Math.sqrt((double)(lineVec.x*lineVec.x+lineVec.y*lineVec.y))),
                (int)(A.y + distance * lineVec.y /Math.sqrt((double)(lineVec.x*lineVec.x+lineVec.y*lineVec.y))));
	}
	
	@SuppressLint("NewApi")
	public String hitTest(Point point) {
		String newHitVal = HIT_NONE;
		
		//求点到线的距离
		
		Point linePnt = getProjectedPointOnLine(sttPos, endPos, point);
		// The perpendicular distance from the touch to the line.
		double dist2Line = getDistance(point, linePnt);
		
		//到起点距离在 指定范围内，
		double dist2stt = getDistance(sttPos, linePnt);
		double dist2End = getDistance(endPos, linePnt);
		double dist2Len = getDistance(sttPos, endPos);
		// A projection past either end makes one endpoint distance longer than the segment, so
		// this limit allows 40 px of overshoot; e.g. a 100 px segment with the projection 30 px
		// past the end gives 130 ≤ 140 and still passes.
		double dist2LMax = Math.max(dist2Len, Math.max(dist2stt, dist2End));
		
		if((dist2LMax > (dist2Len+40)) || (dist2Line >40)) {
			newHitVal = HIT_NONE;
		}else if(dist2stt < 40) {
			newHitVal = HIT_START;
		}else if(dist2End < 40) {
			newHitVal = HIT_END;
		}else {
			newHitVal = HIT_CENTER;
		}

		// Redraws only when the touched part changes, so the highlight updates without an
		// invalidate on every move event.
		if (!hitValue.equals(newHitVal)) {
			this.invalidate();
		}
		hitValue = newHitVal;
		
		return hitValue;
	}
	
	public void unSelect() {
		this.hitValue = HIT_NONE;
		this.invalidate();
	}

	public void move(int deltaX, int deltaY) {
		// Moving a single endpoint reshapes the line. HIT_NONE shifts nothing but still refreshes.
		if (this.hitValue.equals(HIT_START)) {
			this.sttPos.offset(deltaX, deltaY);
			this.isValid = true;
		} else if(this.hitValue.equals(HIT_END)) {
			this.endPos.offset(deltaX, deltaY);
			this.isValid = true;
		} else if(this.hitValue.equals(HIT_CENTER)) {
			this.sttPos.offset(deltaX, deltaY);
			this.endPos.offset(deltaX, deltaY);
		}
		this.refresh();
	}
	protected void refresh() {
		this.invalidate();
	}

	/**
	 * 设置默认的画笔信息
	 */
	public void setPaintDefaultStyle() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Opaque red in ARGB.
		mPaint.setColor(0xffff0000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3.0f);
		mPaint.setAntiAlias(true);

		mPaint.setTextSize(20);

		mPaint.setTypeface(Typeface.SANS_SERIF);

	}
}
