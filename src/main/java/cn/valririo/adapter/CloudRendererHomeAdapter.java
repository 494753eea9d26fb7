/*
 * ViewPager adapter that shows one card per cloud rendering job plus a final "more" page. setData
 * copies the jobs into mData and fills mViews with matching null slots. instantiateItem inflates
 * item_cloud_renderer, binds either a job or the more page, and records the job card's root in
 * mViews for getCardViewAt; destroyItem clears that slot again. notifyDataSetChanged and
 * getItemPosition work together to make the pager rebuild its pages after new data, and every
 * click goes to the single OnRecyclerViewItemClickListener.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaCloudRendererBean;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.bumptech.glide.Glide;
import com.jalreza.homedraw.R;

import java.util.ArrayList;
import java.util.List;

//数据项之后附加一页"更多"
public class CloudRendererHomeAdapter extends PagerAdapter implements CardAdapter {
    /**
     * Holds copies of the beans from setData; it stays null until the first setData call, which
     * makes getCount return 0.
     */
    private List<JiaCloudRendererBean> mData;
    /**
     * Parallel to mData by index: a slot is null until its page is instantiated and becomes null
     * again after the page is destroyed. It has no slot for the more page.
     */
    private List<RelativeLayout> mViews;
    private OnRecyclerViewItemClickListener<JiaCloudRendererBean> listener;
    /**
     * Countdown of getItemPosition calls that still answer POSITION_NONE, reset to getCount on
     * each notifyDataSetChanged.
     */
    private int mChildCount = 0;
    Context context;

    //================================UI控件
    LinearLayout layout_renderering;

    LinearLayout layout_show_more;
    RelativeLayout layout_house_home_item;
    RelativeLayout layout_more;
    RelativeLayout layout_item;
    TextView txt_name;
    TextView txt_attr;
    ImageView img_renderer;
    ImageView img_is_sample;
    LinearLayout layout_renderer_fail;
    LinearLayout layout_renderer_pay;
    Button btn_renderer_pay;
    Button btn_again_renderer;

    public CloudRendererHomeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<JiaCloudRendererBean> list) {
        if (mViews == null) {
            mViews = new ArrayList<>();
        } else {
            mViews.clear();
        }

        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }

        for (JiaCloudRendererBean renderer : list) {
            mViews.add(null);
            mData.add(renderer);
        }

        notifyDataSetChanged();
    }

    public JiaCloudRendererBean getItemData(int posiotn) {
        // Throws on an out-of-range index once data is set; returns null only before the first
        // setData.
        return mData == null ? null : mData.get(posiotn);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<JiaCloudRendererBean> listener) {
        this.listener = listener;
    }

    @Override
    public float getBaseElevation() {
        return 0;
    }

    @Override
    public RelativeLayout getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        // One extra page for "more": three jobs give four pages, positions 0 to 2 for the jobs and
        // 3 for the more page.
        return mData == null ? 0 : mData.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_cloud_renderer, container, false);
        container.addView(view);

        // Each call reassigns the shared UI fields, so after it returns they point at this page's
        // views and no longer at earlier pages'.
        layout_more = (RelativeLayout) view.findViewById(R.id.layout_more);
        layout_show_more = (LinearLayout) view.findViewById(R.id.layout_show_more);
        layout_house_home_item = (RelativeLayout) view.findViewById(R.id.layout_house_home_item);
        layout_item = (RelativeLayout) view.findViewById(R.id.layout_item);
        txt_name = (TextView) view.findViewById(R.id.txt_name);
        txt_attr = (TextView) view.findViewById(R.id.txt_attr);
        img_renderer = (ImageView) view.findViewById(R.id.img_renderer);
        img_is_sample = (ImageView) view.findViewById(R.id.img_is_sample);
        layout_renderering = (LinearLayout) view.findViewById(R.id.layout_renderering);
        layout_renderer_fail = (LinearLayout) view.findViewById(R.id.layout_renderer_fail);
        layout_renderer_pay = (LinearLayout) view.findViewById(R.id.layout_renderer_pay);
        btn_renderer_pay = (Button) view.findViewById(R.id.btn_renderer_pay);
        btn_again_renderer = (Button) view.findViewById(R.id.btn_again_renderer);

        // Positions below mData.size() are job cards; the position equal to it is the more page.
        if (mData.size() > position) {
            layout_more.setVisibility(View.GONE);
            layout_item.setVisibility(View.VISIBLE);

            JiaCloudRendererBean renderer = mData.get(position);
            if (renderer.isSample) {
                img_is_sample.setVisibility(View.VISIBLE);
            } else {
                img_is_sample.setVisibility(View.GONE);
            }
            Glide.with(context).load(renderer.schemeUrl).into(img_renderer);
            txt_name.setText(renderer.village + "  " + renderer.schemeName);
            txt_attr.setText(renderer.size + "  " + renderer.area + "㎡");

            layout_renderering.setVisibility(View.GONE);
            layout_renderer_fail.setVisibility(View.GONE);
            layout_renderer_pay.setVisibility(View.GONE);
            // Cleared first because only finished jobs (state 3) make the whole card clickable;
            // states outside 1 to 4 show none of the three overlays and no click.
            layout_item.setOnClickListener(null);

            switch (renderer.state) {
                case 1://等待支付
                    layout_renderer_pay.setVisibility(View.VISIBLE);
                    // The click handlers read the bean from the view tag rather than the shared
                    // fields, so each button reports its own job.
                    btn_renderer_pay.setTag(renderer);
                    btn_renderer_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(v, (JiaCloudRendererBean) v.getTag());
                            }
                        }
                    });
                    break;
                case 2://渲染中
                    layout_renderering.setVisibility(View.VISIBLE);
                    break;
                case 3://已完成
                    layout_item.setTag(mData.get(position));
                    layout_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onItemClick(v, (JiaCloudRendererBean) v.getTag());
                        }
                    });

                    break;
                case 4://渲染失败
                    layout_renderer_fail.setVisibility(View.VISIBLE);
                    btn_again_renderer.setTag(renderer);
                    btn_again_renderer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(v, (JiaCloudRendererBean) v.getTag());
                            }
                        }
                    });
                    break;
            }

            // Stores the card root so getCardViewAt can return it for this position.
            mViews.set(position, layout_house_home_item);
        } else if (mData.size() == position) {
            layout_more.setVisibility(View.VISIBLE);
            layout_item.setVisibility(View.GONE);

            layout_show_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more page reports a null item, which lets the listener tell it apart
                    // from a job.
                    if (listener != null)
                        listener.onItemClick(v, null);
                }
            });
        }


        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
        // When the more page is destroyed, its position equals mViews.size(), so the check skips
        // it because it has no slot.
        if (mViews.size() > 0 && mViews.size() > position)
            mViews.set(position, null);
    }

    @Override
    public void notifyDataSetChanged() {
        // Arms the countdown before the pager asks for positions, so up to getCount() pages are
        // reported as POSITION_NONE and rebuilt with the new data.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (mChildCount > 0) {
            // Example: with two jobs the count is 3, so the next three calls return POSITION_NONE
            // and later calls fall back to the default POSITION_UNCHANGED.
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
