/*
 * Shows one image in a zoomable view. The screen title and the image URL come from the launching
 * intent's "string_extra" and "string_extra2" extras.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.text.TextUtils;

import cn.valririo.common.ViewUtils;
import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;
import cn.valririo.widget.MyZoomImageView;

import com.jalreza.homedraw.R;

public class JiaZoomImageViewActivity extends BaseTitleActivity {
    ActivityViewHolder viewHolder=new ActivityViewHolder();
    private String imgUrl;
    class ActivityViewHolder extends TitleViewHolder {
        MyZoomImageView img_zoom;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.jia_zoomimageview_activity;
    }


    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("string_extra");
        imgUrl = getIntent().getStringExtra("string_extra2");
        viewHolder.mjsdk_head_title.setText(title);
        // With a missing or empty URL the zoom view gets no content, but the title is still set
        // from its extra.
        if(!TextUtils.isEmpty(imgUrl)){
            ViewUtils.getInstance().setContent(viewHolder.img_zoom,imgUrl);
        }
    }
}
