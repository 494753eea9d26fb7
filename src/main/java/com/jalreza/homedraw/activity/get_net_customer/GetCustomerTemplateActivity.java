/*
 * A titled screen whose code only sets its heading and layout; its view holder adds no views
 * beyond those of TitleViewHolder.
 */
package com.jalreza.homedraw.activity.get_net_customer;

import android.os.Bundle;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

/**
 * 设置获客模板
 */
public class GetCustomerTemplateActivity extends BaseTitleActivity {

    ActivityViewHolder viewHolder = new ActivityViewHolder();

    class ActivityViewHolder extends TitleViewHolder {

    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("设置获客模板");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_get_customer_template;
    }
}
