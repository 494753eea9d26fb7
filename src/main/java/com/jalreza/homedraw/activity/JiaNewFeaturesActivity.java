/*
 * Shows a locked-feature hint screen chosen by the integer extra "int_extra" (1 to 4, default 1).
 * Each value sets the header title, a hint image, and the ratio used to stretch that image to the
 * full screen width. Tapping the right title-bar text opens the VIP purchase screen through
 * IntentUtil. An OK result from request code 19 is passed back to this activity's caller, and then
 * this activity closes.
 */
package com.jalreza.homedraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.valririo.common.Utils;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.toolkit.IntentUtil;

import com.jalreza.homedraw.R;

public class JiaNewFeaturesActivity extends BaseTitleActivity {
    /**
     * This one holder instance is handed out by initViewHolder and is also read directly in
     * initViewDisplayHead, so both see the same views.
     */
    ActivityViewHolder viewHolder = new ActivityViewHolder();
    private int type;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("int_extra", 1);
        // width-to-height ratio of the hint image for each feature
        float multiple = 0;
        switch (type) {
            case 1:
                viewHolder.mjsdk_head_title.setText("现场预算");
                multiple = 0.30612245F;
                viewHolder.img_not_vip_hint.setImageResource(R.drawable.img_not_vip_report);
                break;
            case 2:
                viewHolder.mjsdk_head_title.setText("智能布局");
                multiple = 0.2966772F;
                viewHolder.img_not_vip_hint.setImageResource(R.drawable.img_not_vip_layout);
                break;
            case 3:
                viewHolder.mjsdk_head_title.setText("水电布线");
                multiple = 0.2965599F;
                viewHolder.img_not_vip_hint.setImageResource(R.drawable.img_not_vip_hydroelectric);
                break;
            case 4:
                viewHolder.mjsdk_head_title.setText("主材计算");
                multiple = 0.30800822F;
                viewHolder.img_not_vip_hint.setImageResource(R.drawable.img_not_vip_materials_calculate);
                break;
        }


        // The height is the screen width divided by the ratio. For example, a 1080-pixel-wide
        // screen with type 1 (0.30612245) gives a 3528-pixel-tall image, and the int cast drops
        // any fraction.
        int h = (int) (Utils.initScreenSize(activity).widthPixels / multiple);
        viewHolder.img_not_vip_hint.getLayoutParams().height = h;
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.getInstance().toJiaBuyVIPActivity(activity);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must hold. Only an OK result for request 19 makes this screen report
        // RESULT_OK to its own caller and finish; any other result leaves it open.
        if (resultCode == RESULT_OK && requestCode == 19) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_new_features_activity;
    }

    class ActivityViewHolder extends TitleViewHolder {
        ImageView img_not_vip_hint;
    }
}
