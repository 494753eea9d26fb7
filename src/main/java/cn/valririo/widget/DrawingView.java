/*
 * Builds a white title row holding a drawing-group name and an expand/collapse label, above a
 * white column of images filled from a JiaDrawingBean with one ImageView per url. Clicking the
 * title row toggles the column through setImageVisibility, which keeps the label in step; tapping
 * an image starts JiaZoomImageViewActivity for it. The column starts hidden, and setData refills
 * it without changing whether it is shown.
 */
package cn.valririo.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaDrawingBean;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;

import com.jalreza.homedraw.R;
import com.jalreza.homedraw.activity.JiaZoomImageViewActivity;

/**
 * 一组图纸：标题行（图纸名称）加该组的图纸图片。点标题行展开/收起图片，点图片全屏查看。
 * 图片默认收起，setImageVisibility 可直接设置。
 */
public class DrawingView extends LinearLayout {
    private Context context;
    private TextView txt_name;// 图纸名称
    private TextView txt_arrow;// 展开/收起提示
    private LinearLayout layout_image;// 图纸图片
    /**
     * Kept so an image's click handler reads the name of the bean shown at the time of the tap.
     */
    private JiaDrawingBean drawingBean;

    public DrawingView(Context context) {
        super(context);
        initView(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16dp shared as side padding for both rows and as bottom padding of the image column.
        int padding = Utils.dip2px(context, 16);

        LinearLayout layout_title = new LinearLayout(context);
        layout_title.setOrientation(HORIZONTAL);
        layout_title.setGravity(Gravity.CENTER_VERTICAL);
        layout_title.setBackgroundColor(getResources().getColor(R.color.jia_white));
        layout_title.setPadding(padding, 0, padding, 0);
        // Fixed 48dp title height with an 8dp gap above each group.
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 48));
        titleParams.topMargin = Utils.dip2px(context, 8);
        addView(layout_title, titleParams);

        txt_name = new TextView(context);
        txt_name.setTextSize(16);
        txt_name.setTextColor(getResources().getColor(R.color.jia_grey_0));
        // Zero width with weight 1 lets the name take all space the label leaves, pushing the
        // label to the right edge.
        layout_title.addView(txt_name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        txt_arrow = new TextView(context);
        txt_arrow.setTextSize(14);
        txt_arrow.setTextColor(getResources().getColor(R.color.jia_grey_3));
        layout_title.addView(txt_arrow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layout_image = new LinearLayout(context);
        layout_image.setOrientation(VERTICAL);
        layout_image.setBackgroundColor(getResources().getColor(R.color.jia_white));
        layout_image.setPadding(padding, 0, padding, padding);
        addView(layout_image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layout_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The column's current visibility is the only open/closed state; no separate flag
                // is kept.
                setImageVisibility(layout_image.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        setImageVisibility(GONE);
    }

    /**
     * 显示一组图纸，每个 url 一张图
     */
    public void setData(JiaDrawingBean bean) {
        drawingBean = bean;
        // Old images are removed before the null check, so setData(null) leaves an empty column
        // but keeps the previous name.
        layout_image.removeAllViews();
        if (bean == null)
            return;
        txt_name.setText(TextUtils.isEmpty(bean.name) ? "" : bean.name);
        if (bean.url == null)
            return;
        for (final String url : bean.url) {
            ImageView imageView = new ImageView(context);
            // With FIT_CENTER at full width, each image's height follows its aspect ratio instead
            // of a fixed box.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.dip2px(context, 8);
            layout_image.addView(imageView, params);
            // R.drawable.default_paper is passed as the fallback image for this url.
            ViewUtils.getInstance().setContent(imageView, url, R.drawable.default_paper);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 全屏查看：标题为图纸名称
                    Intent intent = new Intent(context, JiaZoomImageViewActivity.class);
                    // "string_extra" carries the title and "string_extra2" the url of the image to
                    // open.
                    intent.putExtra("string_extra", drawingBean.name);
                    intent.putExtra("string_extra2", url);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 显示或隐藏图纸图片
     */
    public void setImageVisibility(int visibility) {
        layout_image.setVisibility(visibility);
        // Label reads 收起 (collapse) while images show and 展开 (expand) otherwise, for both GONE and
        // INVISIBLE.
        txt_arrow.setText(visibility == VISIBLE ? "收起" : "展开");
    }
}
