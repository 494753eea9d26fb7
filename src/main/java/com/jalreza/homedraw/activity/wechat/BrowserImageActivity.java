/*
 * Full-screen pager over the image paths passed in "pathList", opening at the page whose entry in
 * "idList" equals "msgId". The title shows the current page and total, updated by a page listener
 * and once at start.
 */
package com.jalreza.homedraw.activity.wechat;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.valririo.holder.TitleViewHolder;
import cn.valririo.toolkit.BaseTitleActivity;

import com.bumptech.glide.Glide;
import com.jalreza.homedraw.R;

import java.util.ArrayList;

/**
 * 会话中的图片浏览：pathList 与 idList 一一对应，从 msgId 对应的那张开始左右翻看。
 */
public class BrowserImageActivity extends BaseTitleActivity {

    private ActivityViewHolder viewHolder = new ActivityViewHolder();
    /**
     * Never null after initViewDisplayHead; the adapter and title both read its size.
     */
    private ArrayList<String> mPathList;

    class ActivityViewHolder extends TitleViewHolder {
        ViewPager vp_images;
    }

    @Override
    protected TitleViewHolder initViewHolder() {
        return viewHolder;
    }

    @Override
    protected void initViewDisplayHead(Bundle savedInstanceState) {
        mPathList = getIntent().getStringArrayListExtra("pathList");
        ArrayList<String> idList = getIntent().getStringArrayListExtra("idList");
        String msgId = getIntent().getStringExtra("msgId");
        if (mPathList == null) {
            mPathList = new ArrayList<>();
        }
        // 点击的图片在列表中的位置，找不到时从第一张开始
        int start = idList == null ? -1 : idList.indexOf(msgId);
        // The index is checked against pathList too: if msgId is third in idList but pathList has
        // only 2 entries, viewing starts at page 0.
        if (start < 0 || start >= mPathList.size()) {
            start = 0;
        }

        viewHolder.vp_images.setAdapter(new ImagePagerAdapter());
        viewHolder.vp_images.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Jumps without animation; showIndex is then called directly so the title is set even
        // without a page-change event.
        viewHolder.vp_images.setCurrentItem(start, false);
        showIndex(start);
    }

    // 标题显示 当前/总数，例如 2/5
    private void showIndex(int position) {
        // With no paths the title cannot show a count, so a plain label is used.
        if (mPathList.isEmpty()) {
            viewHolder.mjsdk_head_title.setText("图片");
        } else {
            viewHolder.mjsdk_head_title.setText((position + 1) + "/" + mPathList.size());
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPathList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView that Glide fills; destroyItem removes it, which is why
            // isViewFromObject compares the view with the returned object.
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(activity).load(mPathList.get(position)).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_browser_image;
    }
}
