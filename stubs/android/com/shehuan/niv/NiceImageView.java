/* Stand-in for NiceImageView (com.shehuan.niv), which no registry serves: this app only
   declares and inflates it and calls no corner/circle setters, so it is a plain ImageView. */
package com.shehuan.niv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NiceImageView extends ImageView {

    public NiceImageView(Context context) {
        super(context);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        // Corner, border and circle attributes are ignored, unlike NiceImageView.
        super(context, attrs);
    }
}
