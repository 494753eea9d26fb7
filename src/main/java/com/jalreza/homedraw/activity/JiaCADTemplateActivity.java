/*
 * Hosts a JiaCADTemplateView that fills the screen and lets it drive the title bar through the
 * mHolder callbacks. The activity itself only sets the starting title and hides the right button.
 * When a cad_url extra is present, the WebView inside that view loads it directly.
 */
package com.jalreza.homedraw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.jalreza.homedraw.R;

/**
 * 订制图纸模板：承载 JiaCADTemplateView，由它的页面切换来改标题。
 * 带 "cad_url" 时改为打开该地址。
 */
public class JiaCADTemplateActivity extends BaseTitleActivity {

    class ActivityViewHolder extends TitleViewHolder {
        LinearLayout cad_container;
    }

    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    private JiaCADTemplateView mCADTemplateView;

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        viewHolder.mjsdk_head_title.setText("订制图纸模板");
        viewHolder.mjsdk_nav_right_txt.setVisibility(View.GONE);
    }

    @Override
    protected void initViewDisplayBody(Bundle savedInstanceState) {
        mCADTemplateView = new JiaCADTemplateView(this, this);
        // mHolder is a field initialiser, so it already exists when it is handed to the view here.
        mCADTemplateView.setActivityHolder(mHolder);
        viewHolder.cad_container.addView(mCADTemplateView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        String cadUrl = getIntent().getStringExtra("cad_url");
        if (!TextUtils.isEmpty(cadUrl)) {
            // The WebView is looked up by id inside the template view, so that view's layout must
            // contain jia_cad_web.
            WebView webView = (WebView) mCADTemplateView.findViewById(R.id.jia_cad_web);
            webView.loadUrl(cadUrl);
        }
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        // 预览页的“完成”：关闭页面
        viewHolder.mjsdk_nav_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click closes the screen whatever text the template view has put on the
                // button.
                finish();
            }
        });
    }

    // 模板页切换时改标题和右侧按钮
    private JiaHomeActivityOld.ActivityHolder mHolder = new JiaHomeActivityOld.ActivityHolder() {
        // Each callback writes straight to this activity's title views. The right button starts
        // hidden and appears only when the view calls setTitleRightVisiable(true).
        @Override
        public void setTitleRight(String title) {
            viewHolder.mjsdk_nav_right_txt.setText(title);
        }

        @Override
        public void setTitleLabel(String title) {
            viewHolder.mjsdk_head_title.setText(title);
        }

        @Override
        public void setTitleRightVisiable(boolean isShow) {
            viewHolder.mjsdk_nav_right_txt.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.jia_cad_template_activity;
    }
}
