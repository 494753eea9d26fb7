/*
 * A line view filled with 0xFFF1EC38. Its refresh lays it out 3 pixels tall and as long as
 * getDistance(sttPos, endPos), and stores angleBetweenPoints for the same two points in angle.
 */
package com.jalreza.imagenote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

public class JMMDoubleAL extends JMMImgNoteBase {

	@SuppressLint("NewApi")
	public JMMDoubleAL(Context context, JMMNoteBean n) {
		super(context,n);
        setBackgroundColor(0xFFF1EC38);
        invalidate();
	}

	public JMMDoubleAL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @SuppressLint("NewApi")
	@Override
    protected void refresh()
    {
        layout(0, 0, (int) (float) getDistance(sttPos, endPos), 3);
        angle = (float) angleBetweenPoints(sttPos, endPos);
    }
}
