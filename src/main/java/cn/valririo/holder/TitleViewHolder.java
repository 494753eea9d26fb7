/*
 * Holds references to the views of a shared title bar header. It has no logic of its own, so the
 * code that uses it assigns and reads the public fields.
 */
package cn.valririo.holder;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.common.UnMixable;

public class TitleViewHolder implements UnMixable {

    public RelativeLayout mjsdk_common_header;
    public ImageButton mjsdk_nav_left;
    public TextView mjsdk_nav_left2;
    public TextView mjsdk_head_title;
    public TextView mjsdk_nav_right_txt;
    public ImageButton mjsdk_nav_right;//icon1
    public ImageButton mjsdk_nav_right2;//icon2
    public ImageButton mjsdk_nav_right3;//icon3
    public TextView mjsdk_nav_right4;

}
