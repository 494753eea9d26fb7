/*
 * Shows a RecyclerView list of QR code entries, each with an image Glide loads from its path and
 * its village name. The entry whose id matches the selected bean gets a check mark. setData
 * replaces the list and redraws every row, while setSelected only stores the bean, so the mark
 * moves on the next bind. A click on a row's layout hands the bean stored in that view's tag to
 * the registered listener, if one is set.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.bean.VillageQRCodeBean;
import cn.valririo.listener.OnRecyclerViewItemClickListener;

import com.bumptech.glide.Glide;
import com.jalreza.homedraw.R;

import java.util.List;

public class VillageQRCodeListAdapter extends RecyclerView.Adapter<VillageQRCodeListAdapter.MyViewHolder> {

   Context context;
   List<VillageQRCodeBean> list;
   VillageQRCodeBean selectedData;
    public VillageQRCodeListAdapter(Context context){
        this.context = context;
    }

    public void setData(List<VillageQRCodeBean> list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so callers that change the selection must refresh the
     * adapter for the check mark to move.
     */
    public void setSelected(VillageQRCodeBean data){
        this.selectedData = data;
    }

    /**
     * May stay null, and clicks are then ignored.
     */
    OnRecyclerViewItemClickListener<VillageQRCodeBean> listener;
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<VillageQRCodeBean> listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.item_village_qrcode_list,null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        final VillageQRCodeBean listBean = list.get(position);
        Glide.with(context).load(listBean.path).into(myViewHolder.imgQrcode);
        myViewHolder.txtVillage.setText(listBean.village);

        // The tag is reset on every bind, so a recycled view reports the bean now at this position
        // rather than an earlier one.
        myViewHolder.layoutItem.setTag(listBean);
        myViewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onItemClick(view,(VillageQRCodeBean)view.getTag());
                }
            }
        });

        // Matching is by id with TextUtils.equals, which is null-safe, so a selected bean whose id
        // is null also marks any row whose id is null.
        if(selectedData !=null && TextUtils.equals(selectedData.id,listBean.id)){
            myViewHolder.imgSelected.setVisibility(View.VISIBLE);
        }else{
            myViewHolder.imgSelected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setData is first called.
        return list == null?0:list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView imgQrcode,imgSelected;
        FrameLayout layoutQrcode;
        TextView txtVillage;
        RelativeLayout layoutItem;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            imgQrcode = itemView.findViewById(R.id.img_qrcode);
            layoutQrcode= itemView.findViewById(R.id.layout_qrcode);
            imgSelected = itemView.findViewById(R.id.img_selected);
            txtVillage = itemView.findViewById(R.id.txt_village);
            layoutItem = itemView.findViewById(R.id.layout_item);
        }
    }
}
