/*
 * Gives BaseTitleActivity its layout id and view holder, then fills in the title in
 * initViewDisplayHead and the app name and version line in initViewDisplayBody.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.valririo.common.Utils;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

/**
 * 关于我们：应用名称和版本号。
 */
public class JiaAboutActivity extends BaseTitleActivity {

    class ActivityViewHolder extends TitleViewHolder {
        TextView tv_app_name;
        TextView tv_version;
    }

    private ActivityViewHolder viewHolder = new ActivityViewHolder();

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("关于我们");
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        viewHolder.tv_app_name.setText(R.string.app_name);
        // The version line is the fixed prefix followed by whatever string Utils.getVersionName
        // returns.
        viewHolder.tv_version.setText(String.format("版本号：%s", Utils.getVersionName()));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_about_activity;
    }
}
