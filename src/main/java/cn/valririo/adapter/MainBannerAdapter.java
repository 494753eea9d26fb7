/*
 * Builds one full-size, center-cropped ImageView per banner page and loads the bean's imgSrc into
 * it with Glide. createView() must run before onBind(), because onBind() draws into the view kept
 * in imgBanner.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.valririo.bean.JiaBannerBean;

import com.bumptech.glide.Glide;
import com.zhouwei.mzbanner.holder.MZViewHolder;

/**
 * 首页轮播图的一页：一张铺满的图片，点击由 MZBannerView 的页面点击回调处理。
 */
public class MainBannerAdapter implements MZViewHolder<JiaBannerBean> {

    private ImageView imgBanner;

    @Override
    public View createView(Context context) {
        imgBanner = new ImageView(context);
        imgBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imgBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imgBanner;
    }

    @Override
    public void onBind(Context context, int position, JiaBannerBean data) {
        // 没有数据时不加载
        if (data == null) {
            return;
        }
        Glide.with(context).load(data.imgSrc).into(imgBanner);
    }
}
