/*
 * Shows poster thumbnails in a RecyclerView, each loaded by Glide from imgSrc into a cell of fixed
 * portrait size. One poster can be selected; its cell gets the selected background when its id
 * matches, and tapping a thumbnail makes it the selection, tells the listener and rebinds every
 * row.
 */
package cn.valririo.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.valririo.bean.JiaPosterBean;
import cn.valririo.common.Utils;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.bumptech.glide.Glide;
import com.jalreza.homedraw.R;

import java.util.List;

public class PosterGetCustomerListAdapter extends RecyclerView.Adapter<PosterGetCustomerListAdapter.MyViewHolder> {

    Context context;
    int width;
    int height;

    List<JiaPosterBean> list;
    OnRecyclerViewItemClickListener<JiaPosterBean> listener;
    JiaPosterBean selectedPoster;

    public PosterGetCustomerListAdapter(Context context) {
        this.context = context;
        width = Utils.dip2px(context, 64);
        // Height keeps a 9:16 shape: at a density where 64dp is 192px, 192 / 0.5625 = 341.33,
        // truncated to 341px.
        height = (int) (width / 0.5625f);
    }

    /**
     * Does not refresh; the selected background appears at the next bind or notify.
     */
    public void setSelectedPoster(JiaPosterBean selectedPoster) {
        this.selectedPoster = selectedPoster;
    }

    public void setData(List<JiaPosterBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<JiaPosterBean> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_poster_get_customer_grid, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        JiaPosterBean bean = list.get(position);

        // The unselected background is set first so a recycled cell drops an earlier selection
        // before the id check.
        holder.viewPosterBg.setBackgroundResource(R.drawable.poster_unselected_bg);
        if (selectedPoster != null && TextUtils.equals(selectedPoster.id, bean.id)) {
            holder.viewPosterBg.setBackgroundResource(R.drawable.poster_selected_bg);
        }

        Glide.with(context).load(bean.imgSrc).into(holder.imgPoster);

        // The cell size is written into the existing layout params on every bind.
        holder.layoutItem.getLayoutParams().width = width;
        holder.layoutItem.getLayoutParams().height = height;

        // The bean is stored under the tag_key_data key rather than the plain tag, and the click
        // reads it back with that same key.
        holder.imgPoster.setTag(R.id.tag_key_data, bean);
        holder.imgPoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPoster = (JiaPosterBean) v.getTag(R.id.tag_key_data);
                if (listener != null) {
                    listener.onItemClick(v, selectedPoster);
                }
                // A full refresh moves the selected background from the old poster to the new one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPoster;
        View viewPosterBg;
        FrameLayout layoutItem;

        public MyViewHolder(View view) {
            super(view);
            imgPoster = view.findViewById(R.id.img_poster);
            viewPosterBg = view.findViewById(R.id.view_poster_bg);
            layoutItem = view.findViewById(R.id.layout_item);
        }
    }
}
