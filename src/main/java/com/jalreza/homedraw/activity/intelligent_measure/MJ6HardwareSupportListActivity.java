/*
 * Shows a fixed hardware-support screen from its layout, with the back button visible and the
 * right title text hidden. It loads no data, and its click handler does nothing for any view.
 */
package com.jalreza.homedraw.activity.intelligent_measure;

import android.os.Bundle;
import android.view.View;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

public class MJ6HardwareSupportListActivity extends BaseTitleActivity implements View.OnClickListener {

    private ActivityViewHolder viewHolder;


    @Override
    protected int getLayoutResId() {
        return R.layout.mj6_hardware_support_activity;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        // The holder is created here, not where the field is declared, so viewHolder stays null
        // until this runs. initViewDisplayHead dereferences it and must come later.
        viewHolder = new ActivityViewHolder();
        return viewHolder;
    }

    @Override
    protected void initDataBeforeView(Bundle savedInstanceState) {
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_nav_left.setVisibility(View.VISIBLE);
        viewHolder.mjsdk_head_title.setText("硬件支持");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.GONE);

    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    public class ActivityViewHolder extends TitleViewHolder {

    }

}
