/*
 * Contract for card pagers exposing page count, card views and base elevation.
 */
package cn.valririo.adapter;

import android.widget.RelativeLayout;

public interface CardAdapter {
    int MAX_ELEVATION_FACTOR = 8;
    float getBaseElevation();
    RelativeLayout getCardViewAt(int position);
    int getCount();
}
