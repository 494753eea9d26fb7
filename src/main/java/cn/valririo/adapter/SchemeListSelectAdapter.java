/*
 * Binds scheme beans to cards sized from the screen width. Each card shows a name, a thumbnail,
 * optional colour and style tags, a VR button when a VR url exists, and a select button styled by
 * whether the bean's id matches selectedId. Rows come from setData or addData, and selectedId and
 * imgHost are read on every bind, so changes to them show only on rows bound afterwards. Clicks on
 * the card, the select button and the VR button all reach the same listener with the row's bean,
 * and the listener must tell them apart by the view it receives.
 */
package cn.valririo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.JiaSchemeBean;
import cn.valririo.common.Utils;
import cn.valririo.common.ViewUtils;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.jalreza.homedraw.R;
import com.shehuan.niv.NiceImageView;

import java.util.ArrayList;
import java.util.List;

public class SchemeListSelectAdapter extends RecyclerView.Adapter<SchemeListSelectAdapter.MyViewHolder> {

    private Context context;
    private List<JiaSchemeBean> list;

    /**
     * Card width in pixels: screen width minus a 24dp margin, fixed at construction.
     */
    private int layoutWidth;
    /**
     * Thumbnail height in pixels, derived from layoutWidth in the constructor.
     */
    private int imgHeight;

    private String selectedId;
    private String imgHost;

    private OnRecyclerViewItemClickListener<JiaSchemeBean> listener;

    /**
     * No notifyDataSetChanged here, so rows already on screen keep their old selected look until
     * they are rebound.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * The host is joined directly in front of each thumbnail path, with no separator added, so it
     * must carry whatever separator the paths need.
     */
    public void setImageHost(String imgHost) {
        this.imgHost = imgHost;
    }

    public String getImageHost() {
        return imgHost;
    }

    /**
     * The caller's list is held as given, so a later addData appends into that same list object.
     */
    public void setData(List<JiaSchemeBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * A null batch is ignored. If no list exists yet, one is created so appending works before any
     * setData.
     */
    public void addData(List<JiaSchemeBean> addList) {
        if (addList == null) {
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.addAll(addList);
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<JiaSchemeBean> listener) {
        this.listener = listener;
    }

    public SchemeListSelectAdapter(Context context) {
        this.context = context;

        // The context is cast to Activity, so the adapter must be built with an Activity. For
        // example, a 1080px-wide screen where dip2px gives 72 yields layoutWidth 1008 and
        // imgHeight 1008/2.0647 ≈ 488.2, truncated to 488.
        DisplayMetrics dm = Utils.initScreenSize((Activity) context);
        layoutWidth = dm.widthPixels - Utils.dip2px(context, 24.0f);
        imgHeight = (int) (layoutWidth/2.0647f);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scheme_list, null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        JiaSchemeBean info = list.get(position);

        // The VR button is shown only for a non-empty vrUrl. Clearing its click listener when it
        // is hidden stops a recycled row from firing for an earlier bean.
        if (TextUtils.isEmpty(info.vrUrl)) {
            holder.txt_open_scheme_vr.setVisibility(View.GONE);
            holder.txt_open_scheme_vr.setOnClickListener(null);
        } else {
            holder.txt_open_scheme_vr.setVisibility(View.VISIBLE);
            // The bean travels in the view tag, so the handler reads whichever bean was bound last
            // to this recycled view.
            holder.txt_open_scheme_vr.setTag(info);
            holder.txt_open_scheme_vr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        JiaSchemeBean tag = (JiaSchemeBean) v.getTag();
                        listener.onItemClick(v, tag);
                    }
                }
            });
        }
        holder.txt_name.setText(info.name);

        // Image address is imgHost followed by the bean's thumbnail path.
        ViewUtils.getInstance().setContent(holder.img_handpick_project, imgHost + info.thumbnail);
        // Height is reapplied on every bind so each reused image view keeps the ratio computed in
        // the constructor.
        holder.img_handpick_project.getLayoutParams().height = imgHeight;
        // Both branches set visibility, so a recycled row never keeps a tag shown for a previous
        // bean.
        if (!TextUtils.isEmpty(info.color)){
            holder.txt_color.setVisibility(View.VISIBLE);
            holder.txt_color.setText(info.color);
        }else {
            holder.txt_color.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.style)){
            holder.txt_style.setVisibility(View.VISIBLE);
            holder.txt_style.setText(info.style);
        }else {
            holder.txt_style.setVisibility(View.GONE);
        }

        // 展示页宽度，除边距的宽度
        holder.layout_item.getLayoutParams().width = layoutWidth;

        // TextUtils.equals treats two nulls as equal, so a bean with a null id counts as selected
        // while selectedId is null.
        if (TextUtils.equals(info.id,selectedId)){
            holder.txt_select_scheme.setText("已选中");
            holder.txt_select_scheme.setTextColor(context.getResources().getColor(R.color.jia_white));
            holder.txt_select_scheme.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_selected_scheme,0,0,0);
            holder.layout_select_scheme.setBackgroundResource(R.drawable.custom_button_orange2);
        }else {
            holder.txt_select_scheme.setText("选这个");
            holder.txt_select_scheme.setTextColor(context.getResources().getColor(R.color.jia_orange));
            holder.txt_select_scheme.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
            holder.layout_select_scheme.setBackgroundResource(R.drawable.custom_button_light_yellow);
        }
        // The card and the select button carry the same bean and call the same listener.
        holder.layout_item.setTag(info);
        holder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onItemClick(v,(JiaSchemeBean) v.getTag());
                }
            }
        });
        holder.layout_select_scheme.setTag(info);
        holder.layout_select_scheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onItemClick(v,(JiaSchemeBean) v.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set gives zero rows.
        return list == null?0:list.size();
    }

    /**
     * Looks up each child view once per holder so binds only set values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout layout_item;
        NiceImageView img_handpick_project;
        TextView txt_name;
        LinearLayout layout_tag;
        TextView txt_style;
        TextView txt_color;
        LinearLayout layout_select_scheme;
        TextView txt_select_scheme;
        TextView txt_open_scheme_vr;

        public MyViewHolder(View itemView) {
            super(itemView);

            layout_item = (RelativeLayout) itemView.findViewById(R.id.layout_item);
            img_handpick_project = (NiceImageView) itemView.findViewById(R.id.img_handpick_project);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            layout_tag = (LinearLayout) itemView.findViewById(R.id.layout_tag);
            txt_style = (TextView) itemView.findViewById(R.id.txt_style);
            txt_color = (TextView) itemView.findViewById(R.id.txt_color);
            layout_select_scheme = (LinearLayout) itemView.findViewById(R.id.layout_select_scheme);
            txt_select_scheme = (TextView) itemView.findViewById(R.id.txt_select_scheme);
            txt_open_scheme_vr = (TextView) itemView.findViewById(R.id.txt_open_scheme_vr);
        }
    }
}
