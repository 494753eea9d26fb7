/*
 * Renders poster label chips in a RecyclerView, each a TextView with a 100dp minimum width and
 * 30dp height. One label can be selected: the selected bean is kept in the adapter, compared by id
 * on each bind, and drawn with the highlighted background and white text while the rest stay gray.
 * A tap stores the tapped bean as the selection, tells the listener, then rebinds every row.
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
import android.widget.TextView;

import cn.valririo.bean.JiaPosterLabelBean;
import cn.valririo.common.Utils;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.jalreza.homedraw.R;

import java.util.List;

public class PosterGetCustomerLabelListAdapter extends RecyclerView.Adapter<PosterGetCustomerLabelListAdapter.MyViewHolder> {

    Context context;
    int width;
    int height;

    List<JiaPosterLabelBean> list;
    OnRecyclerViewItemClickListener<JiaPosterLabelBean> listener;
    JiaPosterLabelBean selectedPosterLabel;

    public PosterGetCustomerLabelListAdapter(Context context) {
        this.context = context;
        // Sizes are converted from dp to pixels once here and applied to each bound row.
        width = Utils.dip2px(context, 100);
        height = Utils.dip2px(context, 30);
    }

    public void setData(List<JiaPosterLabelBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh; the new highlight appears at the next bind or notify.
     */
    public void setSelectedBean(JiaPosterLabelBean selectedPosterLabel) {
        this.selectedPosterLabel = selectedPosterLabel;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<JiaPosterLabelBean> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_poster_get_customer_label, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        JiaPosterLabelBean bean = list.get(position);

        holder.txt_label.setMinWidth(width);
        holder.txt_label.getLayoutParams().height = height;

        // The cast needs the label's parent in the item layout to be a FrameLayout. With three
        // labels, position 0 gets 10dp left and 5dp right, position 1 gets 0 and 5dp, position 2
        // gets 0 and 10dp; a single label gets 10dp on both sides.
        if (position == 0) {
            ((FrameLayout.LayoutParams)holder.txt_label.getLayoutParams()).leftMargin = Utils.dip2px(context, 10);
        } else {
            ((FrameLayout.LayoutParams)holder.txt_label.getLayoutParams()).leftMargin = 0;
        }

        if (position == list.size() - 1) {
            ((FrameLayout.LayoutParams)holder.txt_label.getLayoutParams()).rightMargin = Utils.dip2px(context, 10);
        } else {
            ((FrameLayout.LayoutParams)holder.txt_label.getLayoutParams()).rightMargin = Utils.dip2px(context, 5);
        }

        // The unselected style is applied first on every bind, since a recycled holder may still
        // carry the selected style.
        holder.txt_label.setBackgroundResource(R.drawable.custom_button_light_gray2);
        holder.txt_label.setTextColor(context.getResources().getColor(R.color.mj_common_font_lightgrey_2));

        if (selectedPosterLabel != null) {
            // TextUtils.equals compares ids null-safely, so two beans whose ids are both null also
            // match.
            if (TextUtils.equals(selectedPosterLabel.id, bean.id)) {
                holder.txt_label.setBackgroundResource(R.drawable.custom_button);
                holder.txt_label.setTextColor(context.getResources().getColor(R.color.jia_white));
            }
        }

        holder.txt_label.setText(bean.name);
        holder.txt_label.setTag(bean);
        holder.txt_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosterLabel = (JiaPosterLabelBean) v.getTag();
                if (listener != null) {
                    listener.onItemClick(v, selectedPosterLabel);
                }
                // A full refresh returns the old selection to gray and highlights the new one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_label;

        public MyViewHolder(View view) {
            super(view);
            txt_label = view.findViewById(R.id.txt_label);
        }
    }
}
