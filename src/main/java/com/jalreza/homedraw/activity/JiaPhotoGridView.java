/*
 * Photo grid screen built on JMMPhotoGridGroup that shows the left navigation button with the
 * personal-center icon, and on a tap calls IntentUtil's toJiaMyMsgActivity with the hosting
 * activity and false.
 */
package com.jalreza.homedraw.activity;

import android.app.Activity;
import android.view.View;

import cn.valririo.toolkit.IntentUtil;

import com.jalreza.homedraw.R;
import com.jalreza.imagenote.JMMPhotoGridGroup;

public class JiaPhotoGridView extends JMMPhotoGridGroup {
    public JiaPhotoGridView(final Activity activity) {
        super(activity);
        mjsdk_nav_left.setVisibility(View.VISIBLE);
        mjsdk_nav_left.setImageResource(R.drawable.ic_personal_center);
        mjsdk_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.getInstance().toJiaMyMsgActivity(activity, false);
            }
        });
    }
}
